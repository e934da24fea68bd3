/*
 * Stand-in for the IronSource ads SDK: no network and no real ads. It keeps in memory what the app
 * tells it and answers through the listeners the app registers, each callback posted to the main
 * thread in the order an SDK reports. An initialised unit has blank ads; anything else fails with
 * an IronSourceError. What a dashboard or the device would hold starts empty in State.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ironsource.mediationsdk.sdk.SegmentListener;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER }

    static final String DEFAULT_REWARDED_VIDEO_PLACEMENT = "DefaultRewardedVideo";
    static final int ERROR_NOT_INITIALIZED = 1;
    static final int ERROR_NO_AD = 2;
    static final int ERROR_CAPPED = 3;

    /** All the SDK knows, in memory. */
    public static class State {
        // What the app told the SDK.
        public String appKey;
        public String userId;
        public String dynamicUserId;
        public Boolean consent;
        public final Map<String, String> metaData = new HashMap<>();
        public IronSourceSegment segment;
        public final Map<String, String> serverParameters = new HashMap<>();
        public Boolean trackNetworkState;
        public boolean paused;
        public final Set<AD_UNIT> initialized = EnumSet.noneOf(AD_UNIT.class);

        // What a dashboard or the device would hold: empty until a test sets it.
        public String advertiserId;
        public final Map<String, Placement> placements = new HashMap<>();
        public final Set<String> cappedPlacements = new HashSet<>();
        public int offerwallCredits;

        int totalOfferwallCredits;
        boolean interstitialReady;
        RewardedVideoListener rewardedVideoListener;
        InterstitialListener interstitialListener;
        OfferwallListener offerwallListener;
        SegmentListener segmentListener;
    }

    public static State state = new State();

    /**
     * Unlike the real SDK, which contacts its servers and reports availability only once ads have
     * loaded, this stub ignores the activity. It marks each unit initialised at once and reports
     * rewarded video and offerwall as available right away.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        boolean first = state.initialized.isEmpty();
        state.appKey = appKey;
        for (AD_UNIT unit : adUnits) {
            state.initialized.add(unit);
            if (unit == AD_UNIT.REWARDED_VIDEO) {
                tell(state.rewardedVideoListener, listener -> listener.onRewardedVideoAvailabilityChanged(true));
            } else if (unit == AD_UNIT.OFFERWALL) {
                tell(state.offerwallListener, listener -> listener.onOfferwallAvailable(true));
            }
        }
        if (first && state.segment != null) {
            String segmentName = state.segment.segmentName;
            tell(state.segmentListener, listener -> listener.onSegmentReceived(segmentName));
        }
    }

    public static void setUserId(String userId) {
        state.userId = userId;
    }

    /**
     * The context is ignored and the value comes from State, where the real SDK reads the device's
     * advertising id.
     */
    public static String getAdvertiserId(Context context) {
        return state.advertiserId;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        state.rewardedVideoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        state.interstitialListener = listener;
    }

    public static void setOfferwallListener(OfferwallListener listener) {
        state.offerwallListener = listener;
    }

    public static void setSegmentListener(SegmentListener listener) {
        state.segmentListener = listener;
    }

    public static void setConsent(boolean consent) {
        state.consent = consent;
    }

    public static void setMetaData(String key, String value) {
        state.metaData.put(key, value);
    }

    public static void setSegment(IronSourceSegment segment) {
        state.segment = segment;
    }

    public static void setRewardedVideoServerParameters(Map<String, String> parameters) {
        state.serverParameters.clear();
        state.serverParameters.putAll(parameters);
    }

    public static void clearRewardedVideoServerParameters() {
        state.serverParameters.clear();
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
        state.trackNetworkState = track;
    }

    public static void setDynamicUserId(String dynamicUserId) {
        state.dynamicUserId = dynamicUserId;
    }

    public static boolean isRewardedVideoAvailable() {
        return state.initialized.contains(AD_UNIT.REWARDED_VIDEO);
    }

    public static void showRewardedVideo() {
        showRewardedVideo(DEFAULT_REWARDED_VIDEO_PLACEMENT);
    }

    public static void showRewardedVideo(String placementName) {
        RewardedVideoListener listener = state.rewardedVideoListener;
        Placement placement = state.placements.get(placementName);
        IronSourceError error = failure(AD_UNIT.REWARDED_VIDEO, placementName);
        if (error == null && placement == null) {
            error = new IronSourceError(ERROR_NO_AD, "No placement named " + placementName);
        }
        if (error != null) {
            IronSourceError failed = error;
            tell(listener, l -> l.onRewardedVideoAdShowFailed(failed));
            return;
        }
        tell(listener, RewardedVideoListener::onRewardedVideoAdOpened);
        tell(listener, RewardedVideoListener::onRewardedVideoAdStarted);
        tell(listener, RewardedVideoListener::onRewardedVideoAdEnded);
        tell(listener, l -> l.onRewardedVideoAdRewarded(placement));
        tell(listener, RewardedVideoListener::onRewardedVideoAdClosed);
    }

    public static Placement getRewardedVideoPlacementInfo(String placementName) {
        return state.placements.get(placementName);
    }

    public static boolean isRewardedVideoPlacementCapped(String placementName) {
        return state.cappedPlacements.contains(placementName);
    }

    public static void loadInterstitial() {
        IronSourceError error = failure(AD_UNIT.INTERSTITIAL, null);
        state.interstitialReady = error == null;
        if (error != null) {
            tell(state.interstitialListener, listener -> listener.onInterstitialAdLoadFailed(error));
        } else {
            tell(state.interstitialListener, InterstitialListener::onInterstitialAdReady);
        }
    }

    public static boolean isInterstitialReady() {
        return state.interstitialReady;
    }

    public static void showInterstitial() {
        showInterstitial(null);
    }

    public static void showInterstitial(String placementName) {
        InterstitialListener listener = state.interstitialListener;
        IronSourceError error = failure(AD_UNIT.INTERSTITIAL, placementName);
        if (error == null && !state.interstitialReady) {
            error = new IronSourceError(ERROR_NO_AD, "No interstitial is loaded");
        }
        if (error != null) {
            IronSourceError failed = error;
            tell(listener, l -> l.onInterstitialAdShowFailed(failed));
            return;
        }
        state.interstitialReady = false;
        tell(listener, InterstitialListener::onInterstitialAdOpened);
        tell(listener, InterstitialListener::onInterstitialAdShowSucceeded);
        tell(listener, InterstitialListener::onInterstitialAdClosed);
    }

    public static boolean isInterstitialPlacementCapped(String placementName) {
        return state.cappedPlacements.contains(placementName);
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        loadBanner(banner, null);
    }

    public static void loadBanner(IronSourceBannerLayout banner, String placementName) {
        IronSourceError error = failure(AD_UNIT.BANNER, placementName);
        if (error != null) {
            tell(banner.listener, listener -> listener.onBannerAdLoadFailed(error));
        } else {
            tell(banner.listener, BannerListener::onBannerAdLoaded);
        }
    }

    /** A destroyed banner has no listener left to hear of anything. */
    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.listener = null;
    }

    public static boolean isBannerPlacementCapped(String placementName) {
        return state.cappedPlacements.contains(placementName);
    }

    public static void showOfferwall() {
        showOfferwall(null);
    }

    public static void showOfferwall(String placementName) {
        OfferwallListener listener = state.offerwallListener;
        IronSourceError error = failure(AD_UNIT.OFFERWALL, placementName);
        if (error != null) {
            tell(listener, l -> l.onOfferwallShowFailed(error));
            return;
        }
        tell(listener, OfferwallListener::onOfferwallOpened);
        tell(listener, OfferwallListener::onOfferwallClosed);
    }

    public static void getOfferwallCredits() {
        OfferwallListener listener = state.offerwallListener;
        IronSourceError error = failure(AD_UNIT.OFFERWALL, null);
        if (error != null) {
            tell(listener, l -> l.onGetOfferwallCreditsFailed(error));
            return;
        }
        tell(listener, l -> {
            int credits = state.offerwallCredits;
            if (l.onOfferwallAdCredited(credits, state.totalOfferwallCredits + credits, false)) {
                state.totalOfferwallCredits += credits;
                state.offerwallCredits = 0;
            }
        });
    }

    public static void onPause(Activity activity) {
        state.paused = true;
    }

    public static void onResume(Activity activity) {
        state.paused = false;
    }

    /** Why a unit can't load or show now, or null when it can. */
    private static IronSourceError failure(AD_UNIT unit, String placementName) {
        if (!state.initialized.contains(unit)) {
            return new IronSourceError(ERROR_NOT_INITIALIZED, unit + " was not initialised");
        }
        if (state.cappedPlacements.contains(placementName)) {
            return new IronSourceError(ERROR_CAPPED, "Placement " + placementName + " is capped");
        }
        return null;
    }

    /** Posts a callback to the main thread, as the SDK reports; nobody hears it without a listener. */
    private static <L> void tell(L listener, Consumer<L> callback) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.accept(listener));
        }
    }
}
