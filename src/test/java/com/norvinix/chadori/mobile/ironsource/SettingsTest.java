/*
 * Checks that the settings actions pass their values on to the SDK stub, read back through
 * IronSource.state and the SupersonicConfig singleton. It also checks that setMode chooses the
 * units initialize starts, and how initialize picks a user id when the page gives none.
 */
package com.norvinix.chadori.mobile.ironsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSource.AD_UNIT;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Page page = new Page();

    @Test
    public void setModeChoosesTheUnitsThatGetModeReports() throws Exception {
        // The four booleans come back from getMode under isRewardedVideo, isInterstitial,
        // isOfferwall and isBanner.
        page.ok("setMode", "[{\"reward\": false, \"interstitial\": true, \"offerwall\": false, \"banner\": true}]");

        JSONObject mode = page.ok("getMode", "[]");
        assertFalse(mode.getBoolean("isRewardedVideo"));
        assertTrue(mode.getBoolean("isInterstitial"));
        assertFalse(mode.getBoolean("isOfferwall"));
        assertTrue(mode.getBoolean("isBanner"));
    }

    @Test
    public void setModeNeedsAllFourKeysAndInitializeStartsOnlyTheEnabledUnits() throws Exception {
        // With offerwall and banner missing, the error names "_setMode", not the action the page
        // called.
        assertEquals("Java: \"_setMode\" method execution error. Invalid JSON data.",
                page.error("setMode", "[{\"reward\": false, \"interstitial\": true}]"));
        // The flags read before the missing key are already changed.
        assertFalse(page.ok("getMode", "[]").getBoolean("isRewardedVideo"));

        page.ok("setMode", "[{\"reward\": false, \"interstitial\": true, \"offerwall\": false, \"banner\": false}]");
        page.ok("initialize", "[\"key\", \"user\"]");
        // Only the interstitial is started. No events follow, because the stub's init posts
        // availability only for rewarded video and offerwall, and a segment only when one is set.
        assertEquals(EnumSet.of(AD_UNIT.INTERSTITIAL), IronSource.state.initialized);
        assertEquals(Arrays.asList(), page.events);
    }

    @Test
    public void initializeSetsTheUserAndStartsEachUnit() throws Exception {
        page.ok("initialize", "[\"app-key\", \"user-7\"]");

        assertEquals("app-key", IronSource.state.appKey);
        assertEquals("user-7", IronSource.state.userId);
        // With no setMode, initialize starts all four units.
        assertEquals(EnumSet.allOf(AD_UNIT.class), IronSource.state.initialized);
        // The stub's init posts these two events in order, rewarded video before offerwall; the
        // interstitial and banner post nothing.
        assertEquals(Arrays.asList("rewardedVideoAvailabilityChanged {\"isAvailable\":true}",
                "offerwallAvailabilityChanged {\"isAvailable\":true}"), page.events);
    }

    @Test
    public void anEmptyOrNullUserIdTakesTheAdvertiserIdOrTheFallback() throws Exception {
        IronSource.state.advertiserId = "advertiser-1";
        // Page runs the advertiser id task's background part on the calling thread, so the id is
        // in place as soon as ok returns.
        page.ok("initialize", "[\"key\", \"\"]");
        assertEquals("advertiser-1", IronSource.state.userId);

        IronSource.state.advertiserId = null;
        page.ok("initialize", "[\"key\", null]");
        // With no advertiser id, the user id falls back to the literal "userId".
        assertEquals("userId", IronSource.state.userId);

        // A missing user id takes the same path.
        IronSource.state.userId = null;
        // The user id was cleared first, so this check proves that this call set it again.
        page.ok("initialize", "[\"key\"]");
        assertEquals("userId", IronSource.state.userId);
    }

    @Test
    public void consentAndComplianceReachTheSdk() throws Exception {
        page.ok("setConsent", "[true]");
        assertEquals(true, IronSource.state.consent);

        page.ok("setCompliance", "[true]");
        // Compliance reaches the stub as the string meta data value of do_not_sell, "true" or
        // "false".
        assertEquals("true", IronSource.state.metaData.get("do_not_sell"));
        page.ok("setCompliance", "[false]");
        assertEquals("false", IronSource.state.metaData.get("do_not_sell"));
    }

    @Test
    public void setSegmentFillsTheSegmentAndTheSdksAnswerReachesThePage() throws Exception {
        // Set before initialize, because the stub posts the segment only on the first init and
        // only when a segment is set.
        page.ok("setSegment", "[{\"segmentName\": \"whales\", \"age\": 30, \"custom1\": \"x\"}]");
        page.ok("initialize", "[\"key\", \"user\"]");

        assertEquals(30, IronSource.state.segment.age);
        assertEquals("x", IronSource.state.segment.customs.get("custom1"));
        // contains, because the availability events fire too.
        assertTrue(page.events.contains("segmentReceived {\"segmentName\":\"whales\"}"));
    }

    @Test
    public void otherSettingsReachTheSdk() throws Exception {
        page.ok("setVideoServerParams", "[{\"round\": 3}]");
        // The JSON number 3 arrives as the string "3"; the stub's setter replaces the whole map.
        assertEquals(Map.of("round", "3"), IronSource.state.serverParameters);
        page.ok("clearVideoServerParams", "[]");
        assertTrue(IronSource.state.serverParameters.isEmpty());

        page.ok("setOfferwallCustomParams", "[{\"level\": 5}]");
        // Stored in the SupersonicConfig singleton, which Page's constructor does not reset,
        // unlike IronSource.state.
        assertEquals(Map.of("level", "5"), SupersonicConfig.getConfigObj().offerwallCustomParams);
        page.ok("setClientSideCallbacks", "[true]");
        assertTrue(SupersonicConfig.getConfigObj().clientSideCallbacks);
        page.ok("setShouldTrackNetworkState", "[true]");
        assertEquals(true, IronSource.state.trackNetworkState);
        page.ok("setDynamicUserID", "[\"dynamic-1\"]");
        assertEquals("dynamic-1", IronSource.state.dynamicUserId);
    }
}
