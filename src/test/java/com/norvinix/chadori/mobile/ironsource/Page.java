package com.norvinix.chadori.mobile.ironsource;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ironsource.mediationsdk.IronSource;
import com.nordevia.mine.block.hacker.god.craft.storymode.earth.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app as its page meets it: MainActivity launched as Android does, the IronSourceC that
 * Cordova made from config.xml, and the window events that reach the web view.
 */
final class Page {
    private static final Pattern EVENT = Pattern.compile("javascript:cordova\\.fireWindowEvent\\('([^']+)'(?:, (.*))?\\);");

    final ActivityController<MainActivity> app;
    final WebView webView;
    final CordovaWebView cordovaWebView;
    /** Each window event as "name" or "name {payload}", in the order they fired. */
    final List<String> events = new ArrayList<>();
    private String lastUrl;

    Page() {
        IronSource.state = new IronSource.State();
        // The advertiser id task runs its background part on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = Robolectric.buildActivity(MainActivity.class).setup();
        webView = find(app.get().getWindow().getDecorView(), WebView.class);
        cordovaWebView = ((CordovaWebViewEngine.EngineView) webView).getCordovaWebView();
    }

    CordovaPlugin plugin() {
        return cordovaWebView.getPluginManager().getPlugin("IronSourceC");
    }

    /** Calls an action as cordova.exec does, then lets the main thread run what it posted. */
    PluginResult call(String action, String args) throws JSONException {
        Answer answer = new Answer(cordovaWebView);
        plugin().execute(action, args, answer);
        settle();
        return answer.result;
    }

    /** The success answer of an action, its message parsed when it is an object. */
    JSONObject ok(String action, String args) throws JSONException {
        PluginResult result = call(action, args);
        assertEquals(action + ": " + result.getMessage(), PluginResult.Status.OK.ordinal(), result.getStatus());
        return result.getMessageType() == PluginResult.MESSAGE_TYPE_JSON ? new JSONObject(result.getMessage()) : null;
    }

    /** The error message that an action answers. */
    String error(String action, String args) throws JSONException {
        PluginResult result = call(action, args);
        assertEquals(action, PluginResult.Status.ERROR.ordinal(), result.getStatus());
        return result.getStrMessage();
    }

    /** Runs the main thread's tasks one by one, noting each window event as it reaches the view. */
    void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        note();
        while (!looper.isIdle()) {
            looper.runOneTask();
            note();
        }
    }

    private void note() {
        String url = shadowOf(webView).getLastLoadedUrl();
        // Every event is a freshly formatted string, so two equal events are still two.
        if (url != lastUrl && url != null) {
            lastUrl = url;
            Matcher event = EVENT.matcher(url);
            if (event.matches()) {
                events.add(event.group(2) == null ? event.group(1) : event.group(1) + " " + event.group(2));
            }
        }
    }

    /** The first view of that type in the tree under view, or null. */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Keeps the first result, as Cordova's callback does. */
    private static final class Answer extends CallbackContext {
        PluginResult result;

        Answer(CordovaWebView webView) {
            super("page", webView);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            if (result == null) {
                result = pluginResult;
            }
        }
    }
}
