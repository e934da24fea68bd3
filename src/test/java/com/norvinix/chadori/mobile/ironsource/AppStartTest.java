/*
 * Checks the launch path: MainActivity starts Cordova, which makes the IronSourceC plugin that the
 * page's calls reach. The tests also check that the activity's pause and resume reach the SDK
 * stub, and that unknown actions and malformed arguments are answered with errors.
 */
package com.norvinix.chadori.mobile.ironsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ironsource.mediationsdk.IronSource;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final Page page = new Page();

    @Test
    public void launchCreatesThePluginFromConfigOnThePagesFirstCall() throws Exception {
        assertTrue(page.plugin() instanceof IronSourceC);
        // Repeated lookups by name give the same plugin instance.
        assertSame(page.plugin(), page.plugin());

        JSONObject mode = page.ok("getMode", "[]");
        System.out.println("The page's first call, getMode, answered " + mode);
        // No setMode was called, so rewarded video is enabled by default.
        assertTrue(mode.getBoolean("isRewardedVideo"));
    }

    @Test
    public void theAppsPauseAndResumeReachTheSdk() throws Exception {
        page.ok("initialize", "[\"key\", \"user\"]");

        // The controller drives the activity's lifecycle; the test expects that to reach the
        // stub's onPause and onResume, which flip the paused flag.
        page.app.pause();
        assertTrue(IronSource.state.paused);
        page.app.resume();
        assertFalse(IronSource.state.paused);
    }

    @Test
    public void validateIntegrationAnswersAndBadCallsAnswerTheirErrors() throws Exception {
        page.ok("validateIntegration", "[]");
        assertEquals("\"fly\" is not a recognized \"IronSourceC\" method.", page.error("fly", "[]"));
        // "maybe" is not a boolean, so the arguments count as invalid JSON.
        assertEquals("Java: \"setConsent\" method execution error. Invalid JSON data.", page.error("setConsent", "[\"maybe\"]"));
    }
}
