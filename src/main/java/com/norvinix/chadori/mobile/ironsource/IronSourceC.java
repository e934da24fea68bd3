/*
 * Bridges a Cordova web app to the IronSource mediation SDK. JavaScript calls enter through
 * execute, which moves to the UI thread and picks a private handler by action name. Each handler
 * reads its arguments from the JSONArray, calls a static IronSource method and answers the
 * CallbackContext. SDK callbacks for rewarded video, interstitial, offerwall, segment and banner
 * come back into listener methods, which wrap their data in JSON and raise window events in the
 * web view through fireEventTrigger. The mode flags decide which ad units initIronSource starts,
 * and the banner methods share the banner view, its container views and the loaded and showing
 * flags.
 */
package com.norvinix.chadori.mobile.ironsource;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.IronSourceSegment;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ironsource.mediationsdk.sdk.SegmentListener;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is itself the rewarded video, interstitial, offerwall and segment listener passed to
 * the SDK in initIronSource. Banner events come through a separate anonymous BannerListener built
 * in _loadBanner.
 */
public class IronSourceC extends CordovaPlugin implements RewardedVideoListener, InterstitialListener, OfferwallListener, SegmentListener {
    /**
     * Mode and Banner State
     */
    private boolean isBanner = true;
    /**
     * These flags and isBanner all start true, so initialize without a prior setMode starts all
     * four ad units. initIronSource reads them only once, at initialize time.
     */
    private boolean isInterstitial = true;
    private boolean isRewardedVideo = true;
    private boolean isOfferwall = true;
    /**
     * Set by initIronSource. On the advertiser-id path this happens only after the background
     * lookup returns. setBannerOverlap checks it to refuse changes.
     */
    private boolean isInitialized = false;
    /**
     * bannerTop and bannerAutoShow are overwritten by every successful createBanner call.
     * bannerOverlap changes only through setBannerOverlap.
     */
    private boolean bannerTop = false;
    /**
     * When true, the banner floats over the web view inside a full-size RelativeLayout. When
     * false, it sits beside the web view in a vertical LinearLayout, and the web view shrinks to
     * fit.
     */
    private boolean bannerOverlap = true;
    private boolean bannerAutoShow = false;
    /**
     * Set in onBannerAdLoaded and cleared by _destroyBanner and initialize. _showBanner does
     * nothing until it is true.
     */
    private boolean isBannerLoaded = false;
    /**
     * Guards _showBanner against adding the same banner view to the hierarchy twice. _hideBanner
     * clears it.
     */
    private boolean isBannerShowing = false;

    /**
     * Internal Globals
     */
    private CordovaWebView webview;
    /**
     * The view group that received bannerContainerLayout on the last show. _hideBanner removes the
     * container from it. In resize mode it is also the LinearLayout that later shows reuse.
     */
    private ViewGroup parentLayout;
    /**
     * A new container is built on every show. The previous one is dropped once _hideBanner
     * detaches it.
     */
    private RelativeLayout bannerContainerLayout;
    /**
     * Null before the first createBanner and after _destroyBanner. Show and hide check it first,
     * so they do nothing without a banner.
     */
    private IronSourceBannerLayout mIronSourceBannerLayout;

    /**
     * Window Event Names
     */
    private static final String EVENT_REWARDED_VIDEO_AVAILABILITY_CHANGED = "rewardedVideoAvailabilityChanged";
    /**
     * Each name is passed unchanged to cordova.fireWindowEvent, so a window listener in JavaScript
     * must use the same string.
     */
    private static final String EVENT_REWARDED_VIDEO_OPENED = "rewardedVideoOpened";
    private static final String EVENT_REWARDED_VIDEO_ENDED = "rewardedVideoEnded";
    private static final String EVENT_REWARDED_VIDEO_REWARDED = "rewardedVideoRewardReceived";
    private static final String EVENT_REWARDED_VIDEO_CLOSED = "rewardedVideoClosed";
    private static final String EVENT_REWARDED_VIDEO_STARTED = "rewardedVideoStarted";
    private static final String EVENT_REWARDED_VIDEO_FAILED = "rewardedVideoFailed";
    private static final String EVENT_REWARDED_VIDEO_CLICKED = "rewardedVideoClicked";
    private static final String EVENT_INTERSTITIAL_READY = "interstitialReady";
    private static final String EVENT_INTERSTITIAL_LOAD_FAILED = "interstitialLoadFailed";
    private static final String EVENT_INTERSTITIAL_OPENED = "interstitialOpened";
    private static final String EVENT_INTERSTITIAL_CLOSED = "interstitialClosed";
    private static final String EVENT_INTERSTITIAL_SHOW_SUCCEEDED = "interstitialShowSucceeded";
    private static final String EVENT_INTERSTITIAL_SHOW_FAILED = "interstitialShowFailed";
    private static final String EVENT_INTERSTITIAL_CLICKED = "interstitialClicked";
    private static final String EVENT_OFFERWALL_CREDITED = "offerwallCredited";
    private static final String EVENT_OFFERWALL_CREDITS_FAILED = "offerwallCreditsFailed";
    private static final String EVENT_OFFERWALL_OPENED = "offerwallOpened";
    private static final String EVENT_OFFERWALL_SHOW_FAILED = "offerwallShowFailed";
    private static final String EVENT_OFFERWALL_AVAILABILITY_CHANGED = "offerwallAvailabilityChanged";
    private static final String EVENT_OFFERWALL_CLOSED = "offerwallClosed";
    private static final String EVENT_BANNER_LOADED = "bannerLoaded";
    private static final String EVENT_BANNER_LOAD_FAILED = "bannerLoadFailed";
    private static final String EVENT_BANNER_CLICKED = "bannerClicked";
    private static final String EVENT_BANNER_SCREEN_PRESENTED = "bannerScreenPresented";
    private static final String EVENT_BANNER_LEFT_APPLICATION = "bannerLeftApplication";
    private static final String EVENT_BANNER_SCREEN_DISMISSED = "bannerScreenDismissed";
    private static final String EVENT_SEGMENT_RECEIVED = "segmentReceived";

    /**
     * Generic Strings
     */
    private static final String FALLBACK_USER_ID = "userId";

    /**
     * Initiate Segment Object
     */
    private IronSourceSegment mIronSegment = new IronSourceSegment();




    /**
     * Destroy IronSource Banner
     */
    private void _destroyBanner() {
        // The flag is cleared first, so _showBanner refuses to act until a newly created banner
        // reports that it has loaded.
        this.isBannerLoaded = false;

        // The null check lets destroy run repeatedly, or before any banner exists, without calling
        // the SDK.
        if (this.mIronSourceBannerLayout != null) {
            IronSource.destroyBanner(this.mIronSourceBannerLayout);
            // Dropping the reference turns later show and hide calls into no-ops until
            // createBanner builds a new layout.
            this.mIronSourceBannerLayout = null;
        }
    }

    /**
    * Hide IronSource Banner
    */
    private void _hideBanner() {
        // The flag is cleared even when nothing is attached, so the next _showBanner may attach
        // the banner again.
        this.isBannerShowing = false;

        // parentLayout and the container stay null until the first show, so a hide before any show
        // only resets the flag.
        if (this.mIronSourceBannerLayout != null && this.parentLayout != null && this.bannerContainerLayout != null) {
            // The getParent checks make a second hide in a row a no-op instead of removing views
            // that are already detached.
            if (this.mIronSourceBannerLayout.getParent() != null) {
                this.bannerContainerLayout.removeView(this.mIronSourceBannerLayout);
            }
            if (this.bannerContainerLayout.getParent() != null) {
                // In overlap mode this takes the full-size container out of the web view's parent.
                // In resize mode it takes the container out of the vertical LinearLayout, and the
                // web view stays inside that layout.
                this.parentLayout.removeView(this.bannerContainerLayout);
            }
        }
    }

    /**
     * Initialize IronSource with the app key and user id
     */
    private void _initialize(JSONArray data, final CallbackContext callbackContext) {
        String userId = "";
        String appKey = "";

        try {
            // getString throws when the app key is missing, which leads to the error callback.
            // optString does not throw, so a missing user id simply leads to the advertiser-id
            // path.
            appKey = data.getString(0);// appKey
            userId = data.optString(1);// userId
        } catch (JSONException e) {
            callbackContext.error(this.debugErrorLog("_initialize"));
            return;
        }
        // Init async to enable fetching google advertising id
        if (this.isStringEmpty(userId)) {
            // A final copy is needed because appKey is reassigned above and the anonymous
            // AsyncTask can only capture effectively final locals.
            final String initialAppKey = appKey;
            // The advertiser id lookup runs in doInBackground. onPostExecute runs back on the UI
            // thread, so initIronSource runs there just as on the direct path. The callback is
            // answered only after this finishes.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    return IronSource.getAdvertiserId(cordova.getActivity());
                }

                @Override
                protected void onPostExecute(String userId) {
                    // If no advertiser id is available, the constant FALLBACK_USER_ID is used as
                    // the user id instead.
                    if (isStringEmpty(userId)) {
                        IronSourceC.this.initIronSource(initialAppKey, IronSourceC.FALLBACK_USER_ID, callbackContext);
                    } else {
                        IronSourceC.this.initIronSource(initialAppKey, userId, callbackContext);
                    }
                }
            }.execute();
        } else {
            this.initIronSource(appKey, userId, callbackContext);
        }
    }

    /**
     * createBanner calls this only after the previous banner has been hidden and destroyed. The
     * new layout goes into the field that show, hide and destroy all act on.
     */
    private void _loadBanner(ISBannerSize size, String placementName) {
        this.mIronSourceBannerLayout = IronSource.createBanner(this.cordova.getActivity(), size);

        // The listener is attached only when the SDK returned a layout.
        if (this.mIronSourceBannerLayout != null) {
            this.mIronSourceBannerLayout.setBannerListener(new BannerListener() {
                @Override
                public void onBannerAdClicked() {
                    IronSourceC.this.fireEventTrigger(IronSourceC.EVENT_BANNER_CLICKED);
                }

                @Override
                public void onBannerAdLeftApplication() {
                    IronSourceC.this.fireEventTrigger(IronSourceC.EVENT_BANNER_LEFT_APPLICATION);
                }

                @Override
                public void onBannerAdLoadFailed(IronSourceError error) {
                    IronSourceC.this.fireEventTrigger(IronSourceC.EVENT_BANNER_LOAD_FAILED, IronSourceC.this.ironSourceErrorJSON(error));
                }

                @Override
                public void onBannerAdLoaded() {
                    IronSourceC.this.fireEventTrigger(IronSourceC.EVENT_BANNER_LOADED);
                    // fireEventTrigger only posts a task to the UI thread, so this flag is already
                    // true when JavaScript receives bannerLoaded and calls showBanner.
                    IronSourceC.this.isBannerLoaded = true;

                    // This uses the autoShow value from the most recent createBanner. The banner
                    // appears as soon as it loads, with no extra call needed.
                    if (IronSourceC.this.bannerAutoShow) {
                        IronSourceC.this._showBanner();
                    }
                }

                @Override
                public void onBannerAdScreenDismissed() {
                    IronSourceC.this.fireEventTrigger(IronSourceC.EVENT_BANNER_SCREEN_DISMISSED);
                }

                @Override
                public void onBannerAdScreenPresented() {
                    IronSourceC.this.fireEventTrigger(IronSourceC.EVENT_BANNER_SCREEN_PRESENTED);
                }
            });
        }
        // An empty or "null" placement name loads the banner with the SDK's default placement.
        if (this.isStringEmpty(placementName)) {
            IronSource.loadBanner(this.mIronSourceBannerLayout);
        } else {
            IronSource.loadBanner(this.mIronSourceBannerLayout, placementName);
        }
    }
    /**
     * All four keys are required. The fields are written one by one, so a failure partway through
     * leaves the earlier ones changed. For example, {"reward":false,"interstitial":true} sets two
     * flags and then answers an error on the missing "offerwall". The new flags affect only a
     * later initialize.
     */
    private void _setMode(JSONArray data, final CallbackContext callbackContext) {
        try {
            JSONObject mode = data.getJSONObject(0);
            this.isRewardedVideo = mode.getBoolean("reward");
            this.isInterstitial = mode.getBoolean("interstitial");
            this.isOfferwall = mode.getBoolean("offerwall");
            this.isBanner = mode.getBoolean("banner");

            callbackContext.success();
        } catch (JSONException e) {
            callbackContext.error(this.debugErrorLog("_setMode"));
        }
    }

    /**
     * Show IronSource Banner
     */
    private void _showBanner() {
        // A show before the banner has loaded, or while it is already showing, does nothing.
        // Nothing is queued. The bannerAutoShow path in onBannerAdLoaded covers showing on load.
        if (this.mIronSourceBannerLayout != null && this.isBannerLoaded && !this.isBannerShowing) {
            // bannerTop chooses the same edge in both modes: ALIGN_PARENT_TOP and Gravity.TOP, or
            // ALIGN_PARENT_BOTTOM and Gravity.BOTTOM.
            int layoutParamPosition = this.bannerTop ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM;
            int containerGravity = this.bannerTop ? Gravity.TOP : Gravity.BOTTOM;

            if (this.bannerOverlap) {
                // overlap app content
                parentLayout = (ViewGroup) this.webview.getView().getParent();

                bannerContainerLayout = new RelativeLayout(this.cordova.getActivity());
                // The container fills the whole parent, while the banner keeps its own size. It is
                // pinned to the chosen edge and centred horizontally.
                RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bannerLayoutParams.addRule(layoutParamPosition);
                bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                bannerContainerLayout.setGravity(containerGravity);
                // The container is appended after the web view among the parent's children, above
                // the page content.
                parentLayout.addView(bannerContainerLayout, containerLayoutParams);
                bannerContainerLayout.addView(this.mIronSourceBannerLayout, bannerLayoutParams);
            } else {
                // resize app content
                View view = this.webview.getView();
                ViewGroup wrapper = (ViewGroup) view.getParent();

                // The column that an earlier show made is used again, and it is the parent that
                // _hideBanner removes the container from.
                LinearLayout content = wrapper instanceof LinearLayout && wrapper == parentLayout ? (LinearLayout) wrapper : new LinearLayout(this.webview.getContext());
                parentLayout = content;
                bannerContainerLayout = new RelativeLayout(this.cordova.getActivity());
                // These wrap-content params serve both as the banner's params inside the container
                // and, through setLayoutParams, as the banner's own params.
                RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // On the first resize show, wrapper is the web view's original parent and the web
                // view is moved. On later shows, wrapper is the reused LinearLayout, so the move
                // is skipped.
                if (wrapper != null && wrapper != content) {
                    // move the web view into a vertical layout that also holds the banner
                    // The web view moves into a new vertical LinearLayout, which takes its place
                    // in the same parent. The banner then becomes a sibling of the web view
                    // instead of covering it.
                    wrapper.removeView(view);
                    content.setOrientation(LinearLayout.VERTICAL);
                    // The column has weight 0 and the web view has weight 1. The web view
                    // therefore takes whatever height the banner container leaves over.
                    content.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0F));
                    view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));
                    content.addView(view);
                    wrapper.addView(content);
                }
                bannerContainerLayout.setGravity(containerGravity);
                containerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                bannerContainerLayout.addView(this.mIronSourceBannerLayout, containerLayoutParams);
                this.mIronSourceBannerLayout.setLayoutParams(containerLayoutParams);
                // Index 0 places the banner above the web view, giving children [container, web
                // view]. Appending places it below, giving [web view, container].
                if (bannerTop) {
                    content.addView(bannerContainerLayout, 0);
                } else {
                    content.addView(bannerContainerLayout);
                }
            }

            // Reached only when all three entry conditions held and the banner was attached.
            this.isBannerShowing = true;
        }
    }

    private void clearVideoServerParams(final CallbackContext callbackContext) {
        // Success is answered right after the SDK call, and no result is checked.
        IronSource.clearRewardedVideoServerParameters();
        callbackContext.success();
    }

    /**
     * The arguments are [placementId, top, sizeType, width, height, autoShow], and all six must be
     * present. A missing one makes getString, getBoolean or getInt throw, and the error callback
     * is answered.
     */
    private void createBanner(JSONArray data, final CallbackContext callbackContext) {
        String placementId = "";
        int sizeType = 0;
        ISBannerSize size = ISBannerSize.BANNER;

        try {
            placementId = data.getString(0);
            boolean bannerTop = data.getBoolean(1);
            sizeType = data.getInt(2);
            int sizeWidth = data.getInt(3);
            int sizeHeight = data.getInt(4);
            boolean bannerAutoShow = data.getBoolean(5);

            // Types 0 to 3 pick a preset size. Any other value builds a custom size. For example,
            // type 4 with width 320 and height 50 gives new ISBannerSize(320, 50). Width and
            // height are read even for the presets.
            switch (sizeType) {
                case 0:
                    size = ISBannerSize.BANNER;
                    break;
                case 1:
                    size = ISBannerSize.LARGE;
                    break;
                case 2:
                    size = ISBannerSize.RECTANGLE;
                    break;
                case 3:
                    size = ISBannerSize.SMART;
                    break;
                default:
                    size = new ISBannerSize(sizeWidth, sizeHeight);
                    break;
            }
            // These fields are assigned only after every argument has parsed, so bad input leaves
            // the previous position and autoShow setting unchanged.
            this.bannerTop = bannerTop;
            this.bannerAutoShow = bannerAutoShow;

            // The old banner is hidden and then destroyed before a new one is created, so only one
            // banner layout exists at a time.
            this._hideBanner();
            this._destroyBanner();
            IronSource.createBanner(this.cordova.getActivity(), size);
            this._loadBanner(size, placementId);
            // Success only means the load was requested. The outcome arrives later as a
            // bannerLoaded or bannerLoadFailed window event.
            callbackContext.success();
        } catch (JSONException e) {
            callbackContext.error(this.debugErrorLog("createBanner"));
        }
    }

    private void createInterstitial(final CallbackContext callbackContext) {
        // The load result is reported later through onInterstitialAdReady or
        // onInterstitialAdLoadFailed, not through this callback.
        IronSource.loadInterstitial();
        callbackContext.success();
    }

    /**
     * Builds the error text shared by the handlers. For "getMode", it yields Java: "getMode"
     * method execution error. Invalid JSON data.
     */
    private String debugErrorLog(String method) {
        return "Java: \"" + method + "\" method execution error. Invalid JSON data.";
    }

    private void destroyBanner(final CallbackContext callbackContext) {
        // The views are detached before the SDK destroys the banner layout, so no destroyed layout
        // stays attached to the screen.
        this._hideBanner();
        this._destroyBanner();
        callbackContext.success();
    }

    /**
     * WebView methods must run on the UI thread. Posting here lets SDK callbacks that come from
     * any thread raise events.
     */
    private void fireEventTrigger(final String eventName) {
        this.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For example, interstitialReady becomes
                // javascript:cordova.fireWindowEvent('interstitialReady');
                webview.loadUrl(String.format("javascript:cordova.fireWindowEvent('%s');", eventName));
            }
        });
    }

    private void fireEventTrigger(final String eventName, final JSONObject object) {
        this.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The object's JSON text is placed in the script as a literal. For example:
                // cordova.fireWindowEvent('rewardedVideoAvailabilityChanged',
                // {"isAvailable":true});
                webview.loadUrl(String.format("javascript:cordova.fireWindowEvent('%s', %s);", eventName, object.toString()));
            }
        });
    }

    /**
     * Reports the current flags. If setMode ran after initialize, these may differ from the units
     * that were actually started.
     */
    private void getMode(final CallbackContext callbackContext){
        try {
            JSONObject response = new JSONObject();
            response.put("isBanner", this.isBanner);
            response.put("isInterstitial", this.isInterstitial);
            response.put("isRewardedVideo", this.isRewardedVideo);
            response.put("isOfferwall", this.isOfferwall);
            callbackContext.success(response);
        } catch (JSONException e) {
            callbackContext.error(this.debugErrorLog("getMode"));
        }
    }

    private void getOfferwallCredits(final CallbackContext callbackContext){
        // Credits arrive later as an offerwallCredited or offerwallCreditsFailed window event.
        IronSource.getOfferwallCredits();
        callbackContext.success();
    }

    private void getVideoPlacementInfo(JSONArray data, final CallbackContext callbackContext) {
        try {
            String placementId = data.getString(0);
            Placement placement = IronSource.getRewardedVideoPlacementInfo(placementId);
            // An unknown placement returns null. It is answered with an error that names the
            // placement instead of success.
            if (placement == null) {
                callbackContext.error("Java: \"getVideoPlacementInfo\" has no placement \"" + placementId + "\".");
                return;
            }
            JSONObject response = new JSONObject();
            response.put("placementName", placement.getPlacementName());
            response.put("rewardName", placement.getRewardName());
            response.put("rewardAmount", placement.getRewardAmount());

            callbackContext.success(response);
        } catch (JSONException e) {
            callbackContext.error(this.debugErrorLog("getVideoPlacementInfo"));
        }
    }

    private void hideBanner(final CallbackContext callbackContext) {
        // Only the views are detached. The banner stays loaded, so a later showBanner can attach
        // it again without reloading.
        this._hideBanner();
        callbackContext.success();
    }

    private void initIronSource(String appKey, String userId, final CallbackContext callbackContext) {
        // The user id is set before any init call so that every started unit uses it.
        IronSource.setUserId(userId);
        // The segment listener is registered whatever the mode flags are.
        IronSource.setSegmentListener(this);
        // Each enabled unit gets its listener first and then its own init call. A disabled unit
        // gets neither, so its callbacks never reach this class.
        if (this.isRewardedVideo) {
            IronSource.setRewardedVideoListener(this);
            IronSource.init(this.cordova.getActivity(), appKey, IronSource.AD_UNIT.REWARDED_VIDEO);
        }
        if(this.isInterstitial){
            IronSource.setInterstitialListener(this);
            IronSource.init(this.cordova.getActivity(), appKey, IronSource.AD_UNIT.INTERSTITIAL);
        }
        if(this.isOfferwall){
            IronSource.setOfferwallListener(this);
            IronSource.init(this.cordova.getActivity(), appKey, IronSource.AD_UNIT.OFFERWALL);
        }
        // Banner has no listener at this point. Each banner layout gets its own listener in
        // _loadBanner.
        if(this.isBanner){
            IronSource.init(this.cordova.getActivity(), appKey, IronSource.AD_UNIT.BANNER);
        }

        // The flag is set, and success answered, as soon as the init calls return, even when every
        // mode flag is false.
        this.isInitialized = true;
        callbackContext.success();
    }

    /**
     * Produces {"error":{"code":..., "message":...}}. If a put fails, the stack trace is printed
     * and the partial object is still returned.
     */
    private JSONObject ironSourceErrorJSON(IronSourceError error) {
        JSONObject response = new JSONObject();
        JSONObject jsonError = new JSONObject();

        try {
            // Add Error Info
            jsonError.put("code", error.getErrorCode());
            jsonError.put("message", error.getErrorMessage());
            response.put("error", jsonError);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Like the other capped checks, the answer echoes the placement name next to the result, for
     * example {"isCapped":false,"placementName":"Home"}.
     */
    private void isBannerPlacementCapped(JSONArray data, final CallbackContext callbackContext) {
        try {
            String placementId = data.getString(0);
            boolean isCapped = IronSource.isBannerPlacementCapped(placementId);
            JSONObject response = new JSONObject();
            response.put("isCapped", isCapped);
            response.put("placementName", placementId);
            callbackContext.success(response);
        } catch (JSONException e) {
            callbackContext.error(this.debugErrorLog("isBannerPlacementCapped"));
        }
    }

    private void isInterstitialPlacementCapped(JSONArray data, final CallbackContext callbackContext) {
        try {
            String placementId = data.getString(0);
            boolean isCapped = IronSource.isInterstitialPlacementCapped(placementId);
            JSONObject response = new JSONObject();
            response.put("isCapped", isCapped);
            response.put("placementName", placementId);
            callbackContext.success(response);
        } catch (JSONException e) {
            callbackContext.error(this.debugErrorLog("isInterstitialPlacementCapped"));
        }
    }

    private void isInterstitialReady(final CallbackContext callbackContext) {
        try {
            // The answer reflects the SDK's state at the time of the call. Later changes come as
            // interstitialReady events.
            boolean isReady = IronSource.isInterstitialReady();
            JSONObject response = new JSONObject();
            response.put("isReady", isReady);
            callbackContext.success(response);
        } catch (JSONException e) {
            callbackContext.error(this.debugErrorLog("isInterstitialReady"));
        }
    }

    private void isRewardVideoAvailable(final CallbackContext callbackContext) {
        try {
            boolean isAvailable = IronSource.isRewardedVideoAvailable();
            JSONObject response = new JSONObject();
            response.put("isAvailable", isAvailable);
            callbackContext.success(response);
        } catch (JSONException e) {
            callbackContext.error(this.debugErrorLog("isRewardVideoAvailable"));
        }
    }

    /**
     * Returns true for null, for "" and for the literal text "null". A string of spaces such as "
     * " is not treated as empty.
     */
    private boolean isStringEmpty(String value) {
        if (!TextUtils.isEmpty(value) && !"null".equals(value)) {
            return false;
        } else {
            return true;
        }
    }

    private void isVideoPlacementCapped(JSONArray data, final CallbackContext callbackContext) {
        try {
            String placementId = data.getString(0);
            boolean isCapped = IronSource.isRewardedVideoPlacementCapped(placementId);
            JSONObject response = new JSONObject();
            response.put("isCapped", isCapped);
            response.put("placementName", placementId);
            callbackContext.success(response);
        } catch (JSONException e) {
            callbackContext.error(this.debugErrorLog("isVideoPlacementCapped"));
        }
    }

    private void setBannerOverlap(JSONArray data, final CallbackContext callbackContext) {
        // The overlap mode can only change before initialize. After that, the call answers an
        // error at once and the mode stays as it was.
        if (this.isInitialized) {
            callbackContext.error("Java: \"setBannerOverlap\" must be called before \"initialize\".");
            return;
        }

        try {
            this.bannerOverlap = data.getBoolean(0);
            callbackContext.success();
        } catch (JSONException e) {
            callbackContext.error(this.debugErrorLog("setBannerOverlapMode"));
        }
    }

    private void setClientSideCallbacks(JSONArray data, final CallbackContext callbackContext) {
        try {
            boolean enabled = data.getBoolean(0);
            // The setting is written into the shared SupersonicConfig object, so it applies to the
            // whole app, not to one call.
            SupersonicConfig.getConfigObj().setClientSideCallbacks(enabled);
            callbackContext.success();
        } catch (JSONException e) {
            callbackContext.error(this.debugErrorLog("setClientSideCallbacks"));
        }
    }

    private void setCompliance(JSONArray data, final CallbackContext callbackContext){
        try {
            // The boolean becomes the text "true" or "false", which is stored as the metadata
            // value for the do_not_sell key.
            String optInValue = String.valueOf(data.getBoolean(0));
            IronSource.setMetaData("do_not_sell", optInValue);
            callbackContext.success();
        } catch (JSONException e) {
            callbackContext.error(this.debugErrorLog("setCompliance"));
        }
    }

    private void setConsent(JSONArray data, final CallbackContext callbackContext){
        try {
            // getBoolean throws when the argument is missing or not a boolean, so consent is not
            // changed and the error callback is answered.
            boolean consent = data.getBoolean(0);
            IronSource.setConsent(consent);
            callbackContext.success();
        } catch (JSONException e) {
            callbackContext.error(this.debugErrorLog("setConsent"));
        }
    }

    private void setDynamicUserID(JSONArray data, final CallbackContext callbackContext){
        try {
            // Unlike _initialize, this passes the user id through as given, with no empty check or
            // fallback.
            String userId = data.getString(0);
            IronSource.setDynamicUserId(userId);
            callbackContext.success();
        } catch (JSONException e) {
            callbackContext.error(this.debugErrorLog("setDynamicUserID"));
        }
    }

    /**
     * Flattens a JSON object into a string map. getString turns non-string values into text, so
     * {"level":5} is stored as "level" to "5".
     */
    private void setOfferwallCustomParams(JSONArray data, final CallbackContext callbackContext){
        try {
            JSONObject rawParams = data.getJSONObject(0);
            JSONArray rawParamNames = rawParams.names();
            Map<String, String> params = new HashMap<String, String>();
            String paramName = "";
            int i;
            // names() is null for an empty object
            int count = rawParamNames != null ? rawParamNames.length() : 0;

            for (i = 0; i < count; i++) {
                paramName = rawParamNames.getString(i);
                params.put(paramName, rawParams.getString(paramName));
            }
            // The map is handed over only after every entry has been read. A failure while reading
            // skips this call.
            SupersonicConfig.getConfigObj().setOfferwallCustomParams(params);
            callbackContext.success();
        } catch (JSONException e) {
            callbackContext.error(this.debugErrorLog("setOfferwallCustomParams"));
        }
    }

    /**
     * mIronSegment is a single object kept across calls, so fields set by an earlier call persist.
     * Each call passes the whole accumulated segment to the SDK.
     */
    private void setSegment(JSONArray data, final CallbackContext callbackContext){
        try {
            JSONObject rawParams = data.getJSONObject(0);
            JSONArray rawParamNames = rawParams.names();
            String paramName = "";
            int i;
            // names() is null for an empty object
            int count = rawParamNames != null ? rawParamNames.length() : 0;

            for (i = 0; i < count; i++) {
                paramName = rawParamNames.getString(i);
                // Known keys go to typed setters, and any other key becomes a custom string field.
                // A value of the wrong type throws partway through the loop. The segment is then
                // left partly updated, and IronSource.setSegment is not called.
                switch (paramName){
                    case "segmentName":
                        this.mIronSegment.setSegmentName(rawParams.getString(paramName));
                        break;
                    case "age":
                        this.mIronSegment.setAge(rawParams.getInt(paramName));
                        break;
                    case "gender":
                        this.mIronSegment.setGender(rawParams.getString(paramName));
                        break;
                    case "level":
                        this.mIronSegment.setLevel(rawParams.getInt(paramName));
                        break;
                    case "userCreationDate":
                        this.mIronSegment.setUserCreationDate(rawParams.getLong(paramName));
                        break;
                    case "iapTotal":
                        this.mIronSegment.setIAPTotal(rawParams.getDouble(paramName));
                        break;
                    case "isPaying":
                        this.mIronSegment.setIsPaying(rawParams.getBoolean(paramName));
                        break;
                    default:
                        this.mIronSegment.setCustom(paramName, rawParams.getString(paramName));
                }
            }
            IronSource.setSegment(this.mIronSegment);
            callbackContext.success();
        } catch (JSONException e) {
            callbackContext.error(this.debugErrorLog("setSegment"));
        }
    }

    private void setShouldTrackNetworkState(JSONArray data, final CallbackContext callbackContext){
        try {
            boolean shouldTrack = data.getBoolean(0);
            // The setting is applied to the SDK with the current activity, and success follows
            // without checking any result.
            IronSource.shouldTrackNetworkState(this.cordova.getActivity(), shouldTrack);

            callbackContext.success();
        } catch (JSONException e) {
            callbackContext.error(this.debugErrorLog("setShouldTrackNetworkState"));
        }
    }

    /**
     * Uses the same flattening as setOfferwallCustomParams. clearVideoServerParams removes the
     * parameters again.
     */
    private void setVideoServerParams(JSONArray data, final CallbackContext callbackContext){
        try {
            JSONObject rawParams = data.getJSONObject(0);
            JSONArray rawParamNames = rawParams.names();
            Map<String, String> params = new HashMap<String, String>();
            String paramName = "";
            int i;
            // names() is null for an empty object
            int count = rawParamNames != null ? rawParamNames.length() : 0;

            for (i = 0; i < count; i++) {
                paramName = rawParamNames.getString(i);
                params.put(paramName, rawParams.getString(paramName));
            }
            IronSource.setRewardedVideoServerParameters(params);

            callbackContext.success();
        } catch (JSONException e) {
            callbackContext.error(this.debugErrorLog("setVideoServerParams"));
        }
    }

    private void showBanner(final CallbackContext callbackContext) {
        // Success is answered even when _showBanner did nothing because the banner had not loaded
        // or was already showing.
        this._showBanner();
        callbackContext.success();
    }

    private void showInterstitial(JSONArray data, final CallbackContext callbackContext){
        try {
            // Position 0 must be present or the error callback is answered. An empty or "null"
            // value shows the default placement.
            String placementId = data.getString(0);

            if (this.isStringEmpty(placementId)) {
                IronSource.showInterstitial();
            } else {
                IronSource.showInterstitial(placementId);
            }
            callbackContext.success();
        } catch (JSONException e) {
            callbackContext.error(this.debugErrorLog("showInterstitial"));
        }
    }

    private void showOfferwall(JSONArray data, final CallbackContext callbackContext){
        try {
            // Uses the same placement rule as showInterstitial. The outcome arrives later as
            // offerwallOpened or offerwallShowFailed.
            String placementId = data.getString(0);

            if(this.isStringEmpty(placementId)){
                IronSource.showOfferwall();
            } else {
                IronSource.showOfferwall(placementId);
            }
            callbackContext.success();
        } catch (JSONException e) {
            callbackContext.error(this.debugErrorLog("showOfferwall"));
        }
    }

    private void showRewardedVideo(JSONArray data, final CallbackContext callbackContext) {
        try {
            // Uses the same placement rule as showInterstitial. The outcome arrives later as
            // rewarded video window events.
            String placementId = data.getString(0);
            if(this.isStringEmpty(placementId)){
                IronSource.showRewardedVideo();
            } else {
                IronSource.showRewardedVideo(placementId);
            }
            callbackContext.success();
        } catch (JSONException e) {
            callbackContext.error(this.debugErrorLog("showRewardedVideo"));
        }
    }

    private void validateIntegration(final CallbackContext callbackContext) {
        callbackContext.success();
    }


    /**
     * Plugin Entry: dispatches every action on the UI thread
     */
    @Override
    public boolean execute(String action, JSONArray data, final CallbackContext callbackContext) {
        // An alias for the plugin, because inside the Runnable, this refers to the Runnable.
        final IronSourceC self = this;

        // Every handler runs inside this Runnable on the UI thread, so banner view changes and SDK
        // calls happen there. execute returns before the handler has run.
        this.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (action) {
                    case "validateIntegration":
                        self.validateIntegration(callbackContext);
                        break;
                    case "setMode":
                        self._setMode(data, callbackContext);
                        break;
                    case "initialize":
                        self._initialize(data, callbackContext);
                        break;
                    case "setConsent":
                        self.setConsent(data, callbackContext);
                        break;
                    case "setCompliance":
                        self.setCompliance(data, callbackContext);
                        break;
                    case "setSegment":
                        self.setSegment(data, callbackContext);
                        break;
                    case "setVideoServerParams":
                        self.setVideoServerParams(data, callbackContext);
                        break;
                    case "clearVideoServerParams":
                        self.clearVideoServerParams(callbackContext);
                        break;
                    case "setOfferwallCustomParams":
                        self.setOfferwallCustomParams(data, callbackContext);
                        break;
                    case "setShouldTrackNetworkState":
                        self.setShouldTrackNetworkState(data, callbackContext);
                        break;
                    case "isRewardVideoAvailable":
                        self.isRewardVideoAvailable(callbackContext);
                        break;
                    case "showRewardedVideo":
                        self.showRewardedVideo(data, callbackContext);
                        break;
                    case "getVideoPlacementInfo":
                        self.getVideoPlacementInfo(data, callbackContext);
                        break;
                    case "isVideoPlacementCapped":
                        self.isVideoPlacementCapped(data, callbackContext);
                        break;
                    case "setDynamicUserID":
                        self.setDynamicUserID(data, callbackContext);
                        break;
                    case "createInterstitial":
                        self.createInterstitial(callbackContext);
                        break;
                    case "isInterstitialReady":
                        self.isInterstitialReady(callbackContext);
                        break;
                    case "isInterstitialPlacementCapped":
                        self.isInterstitialPlacementCapped(data, callbackContext);
                        break;
                    case "showInterstitial":
                        self.showInterstitial(data, callbackContext);
                        break;
                    case "createBanner":
                        self.createBanner(data, callbackContext);
                        break;
                    case "showBanner":
                        self.showBanner(callbackContext);
                        break;
                    case "hideBanner":
                        self.hideBanner(callbackContext);
                        break;
                    case "destroyBanner":
                        self.destroyBanner(callbackContext);
                        break;
                    case "isBannerPlacementCapped":
                        self.isBannerPlacementCapped(data, callbackContext);
                        break;
                    case "showOfferwall":
                        self.showOfferwall(data, callbackContext);
                        break;
                    case "getOfferwallCredits":
                        self.getOfferwallCredits(callbackContext);
                        break;
                    case "setClientSideCallbacks":
                        self.setClientSideCallbacks(data, callbackContext);
                        break;
                    case "getMode":
                        self.getMode(callbackContext);
                        break;
                    case "setBannerOverlap":
                        self.setBannerOverlap(data, callbackContext);
                        break;
                    default:
                        // An unknown action is answered with an error through the callback, not
                        // through the return value.
                        callbackContext.error("\"" + action + "\" is not a recognized \"IronSourceC\" method.");
                }
            }
        });
        // Always returns true. Every action, recognized or not, is answered through the
        // CallbackContext.
        return true;
    }

    /**
     * Plugin Initiate
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        // The web view is kept for event delivery and banner layout. The banner flags are reset so
        // a new plugin instance starts with no banner loaded or showing.
        this.webview = webView;
        this.isBannerLoaded = false;
        this.isBannerShowing = false;

        super.initialize(cordova, webView);
    }
    /**
     * Plugin Shared Activity Callbacks
     */
    @Override
    public void onGetOfferwallCreditsFailed(final IronSourceError error) {
        // The payload is built by ironSourceErrorJSON: {"error":{"code":...,"message":...}}.
        this.fireEventTrigger(IronSourceC.EVENT_OFFERWALL_CREDITS_FAILED, ironSourceErrorJSON(error));
    }

    @Override
    public void onInterstitialAdClicked() {
        this.fireEventTrigger(IronSourceC.EVENT_INTERSTITIAL_CLICKED);
    }

    @Override
    public void onInterstitialAdClosed() {
        this.fireEventTrigger(IronSourceC.EVENT_INTERSTITIAL_CLOSED);
    }

    @Override
    public void onInterstitialAdLoadFailed(final IronSourceError error) {
        this.fireEventTrigger(IronSourceC.EVENT_INTERSTITIAL_LOAD_FAILED, ironSourceErrorJSON(error));
    }

    @Override
    public void onInterstitialAdOpened() {
        this.fireEventTrigger(IronSourceC.EVENT_INTERSTITIAL_OPENED);
    }

    @Override
    public void onInterstitialAdReady() {
        this.fireEventTrigger(IronSourceC.EVENT_INTERSTITIAL_READY);
    }

    @Override
    public void onInterstitialAdShowFailed(final IronSourceError error) {
        this.fireEventTrigger(IronSourceC.EVENT_INTERSTITIAL_SHOW_FAILED, ironSourceErrorJSON(error));
    }

    @Override
    public void onInterstitialAdShowSucceeded() {
        this.fireEventTrigger(IronSourceC.EVENT_INTERSTITIAL_SHOW_SUCCEEDED);
    }

    @Override
    public boolean onOfferwallAdCredited(final int credits, final int totalCredits, final boolean totalCreditsFlag) {
        // The payload looks like {"credits":10,"totalCredits":50,"totalCreditsFlag":false}. The
        // method returns true for every credit event.
        JSONObject response = new JSONObject();
        try {
            response.put("credits", credits);
            response.put("totalCredits", totalCredits);
            response.put("totalCreditsFlag", totalCreditsFlag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.fireEventTrigger(IronSourceC.EVENT_OFFERWALL_CREDITED, response);
        return true;
    }

    @Override
    public void onOfferwallAvailable(final boolean isAvailable) {
        // The payload is {"isAvailable":true} or {"isAvailable":false}.
        JSONObject response = new JSONObject();
        try {
            response.put("isAvailable", isAvailable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.fireEventTrigger(IronSourceC.EVENT_OFFERWALL_AVAILABILITY_CHANGED, response);
    }

    @Override
    public void onOfferwallClosed() {
        this.fireEventTrigger(IronSourceC.EVENT_OFFERWALL_CLOSED);
    }

    @Override
    public void onOfferwallOpened() {
        this.fireEventTrigger(IronSourceC.EVENT_OFFERWALL_OPENED);
    }

    @Override
    public void onOfferwallShowFailed(final IronSourceError error) {
        this.fireEventTrigger(IronSourceC.EVENT_OFFERWALL_SHOW_FAILED, ironSourceErrorJSON(error));
    }

    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);
        // The SDK gets the lifecycle call after Cordova's own pause handling.
        IronSource.onPause(cordova.getActivity());
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
        // The SDK gets the lifecycle call after Cordova's own resume handling.
        IronSource.onResume(cordova.getActivity());
    }

    @Override
    public void onRewardedVideoAdClicked(Placement placement) {
        // The payload has the same keys that getVideoPlacementInfo returns: placementName,
        // rewardName and rewardAmount.
        JSONObject response = new JSONObject();
        try {
            response.put("placementName", placement.getPlacementName());
            response.put("rewardName", placement.getRewardName());
            response.put("rewardAmount", placement.getRewardAmount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.fireEventTrigger(IronSourceC.EVENT_REWARDED_VIDEO_CLICKED, response);
    }

    @Override
    public void onRewardedVideoAdClosed() {
        this.fireEventTrigger(IronSourceC.EVENT_REWARDED_VIDEO_CLOSED);
    }

    @Override
    public void onRewardedVideoAdEnded() {
        this.fireEventTrigger(IronSourceC.EVENT_REWARDED_VIDEO_ENDED);
    }

    @Override
    public void onRewardedVideoAdOpened() {
        this.fireEventTrigger(IronSourceC.EVENT_REWARDED_VIDEO_OPENED);
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        // The reward details come from the placement passed by the SDK. The shape is the same as
        // the clicked event.
        JSONObject response = new JSONObject();
        try {
            response.put("placementName", placement.getPlacementName());
            response.put("rewardName", placement.getRewardName());
            response.put("rewardAmount", placement.getRewardAmount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.fireEventTrigger(IronSourceC.EVENT_REWARDED_VIDEO_REWARDED, response);
    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError error) {
        // The error payload is the same {"error":{...}} shape used by every failure event.
        this.fireEventTrigger(IronSourceC.EVENT_REWARDED_VIDEO_FAILED, ironSourceErrorJSON(error));
    }

    @Override
    public void onRewardedVideoAdStarted() {
        this.fireEventTrigger(IronSourceC.EVENT_REWARDED_VIDEO_STARTED);
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean isAvailable) {
        JSONObject response = new JSONObject();
        try {
            response.put("isAvailable", isAvailable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.fireEventTrigger(IronSourceC.EVENT_REWARDED_VIDEO_AVAILABILITY_CHANGED, response);
    }

    @Override
    public void onSegmentReceived(String segmentName) {
        // The payload is {"segmentName":...}, using the name the SDK passed in.
        JSONObject response = new JSONObject();
        try {
            response.put("segmentName", segmentName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.fireEventTrigger(IronSourceC.EVENT_SEGMENT_RECEIVED, response);
    }
}
