/*
 * Drives the IronSourceC plugin as the page would, through Page, against the in-memory IronSource
 * stub. Each test seeds IronSource.state with placements, caps or credits, then initialises. It
 * calls actions and checks their direct answers and the ordered window events that the stub's
 * posted callbacks become. Page.ok settles the main looper after each call, so each event an
 * action causes is in page.events before the next assertion.
 */
package com.norvinix.chadori.mobile.ironsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.model.Placement;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * JUnit builds a new instance for each test, so each test launches its own activity and gets a
     * fresh IronSource.state from Page's constructor.
     */
    private final Page page = new Page();

    /**
     * Clears the events that initialize itself causes, such as the stub's availability changes for
     * rewarded video and offerwall, so later equality checks see only the action under test.
     */
    private void initialize() throws Exception {
        page.ok("initialize", "[\"key\", \"user\"]");
        page.events.clear();
    }

    @Test
    public void aRewardedVideoShowsAndGrantsThePlacementsReward() throws Exception {
        // The stub fails a rewarded show with code 2 when the name is not among its placements, so
        // the placement is seeded first.
        IronSource.state.placements.put("Home", new Placement("Home", "coins", 5));
        initialize();

        assertTrue(page.ok("isRewardVideoAvailable", "[]").getBoolean("isAvailable"));
        JSONObject info = page.ok("getVideoPlacementInfo", "[\"Home\"]");
        assertEquals("coins", info.getString("rewardName"));
        assertEquals(5, info.getInt("rewardAmount"));
        assertFalse(page.ok("isVideoPlacementCapped", "[\"Home\"]").getBoolean("isCapped"));
        // The stub holds no placement named Away, so the lookup finds none and the page gets an
        // error naming the action and the placement.
        assertEquals("Java: \"getVideoPlacementInfo\" has no placement \"Away\".",
                page.error("getVideoPlacementInfo", "[\"Away\"]"));

        page.ok("showRewardedVideo", "[\"Home\"]");
        assertEquals(Arrays.asList("rewardedVideoOpened", "rewardedVideoStarted", "rewardedVideoEnded",
                "rewardedVideoRewardReceived {\"placementName\":\"Home\",\"rewardName\":\"coins\",\"rewardAmount\":5}",
                "rewardedVideoClosed"), page.events);
    }

    @Test
    public void anEmptyPlacementShowsWithoutOne() throws Exception {
        IronSource.state.placements.put("DefaultRewardedVideo", new Placement("DefaultRewardedVideo", "gems", 1));
        initialize();

        // An empty name ends with the reward of DefaultRewardedVideo, the name the stub's
        // no-argument show uses; without that placement seeded, the stub would report code 2
        // instead.
        page.ok("showRewardedVideo", "[\"\"]");
        // contains rather than equality, because the opened, started, ended and closed events come
        // around the reward.
        assertTrue(page.events.contains(
                "rewardedVideoRewardReceived {\"placementName\":\"DefaultRewardedVideo\",\"rewardName\":\"gems\",\"rewardAmount\":1}"));
    }

    @Test
    public void anInterstitialLoadsThenShows() throws Exception {
        initialize();

        page.ok("createInterstitial", "[]");
        assertEquals(Arrays.asList("interstitialReady"), page.events);
        assertTrue(page.ok("isInterstitialReady", "[]").getBoolean("isReady"));

        page.events.clear();
        page.ok("showInterstitial", "[\"Level\"]");
        assertEquals(Arrays.asList("interstitialOpened", "interstitialShowSucceeded", "interstitialClosed"), page.events);
        assertFalse(page.ok("isInterstitialReady", "[]").getBoolean("isReady"));
    }

    @Test
    public void theOfferwallShowsAndCreditsReachThePage() throws Exception {
        initialize();
        // The stub reads the credits only when its posted callback runs, so the event shows
        // credits 7 and total 0 + 7 = 7, with the stub's fixed false flag.
        IronSource.state.offerwallCredits = 7;

        page.ok("showOfferwall", "[\"Store\"]");
        page.ok("getOfferwallCredits", "[]");
        assertEquals(Arrays.asList("offerwallOpened", "offerwallClosed",
                "offerwallCredited {\"credits\":7,\"totalCredits\":7,\"totalCreditsFlag\":false}"), page.events);
    }

    @Test
    public void failuresReachThePageWithCodeAndMessage() throws Exception {
        IronSource.state.cappedPlacements.add("Capped");
        page.ok("setMode", "[{\"reward\": true, \"interstitial\": true, \"offerwall\": true, \"banner\": false}]");
        // setMode comes before initialize, so the banner unit is never started.
        initialize();

        assertTrue(page.ok("isInterstitialPlacementCapped", "[\"Capped\"]").getBoolean("isCapped"));
        page.ok("showInterstitial", "[\"Level\"]");
        page.ok("showRewardedVideo", "[\"Capped\"]");
        page.ok("showOfferwall", "[\"Capped\"]");
        page.ok("createBanner", "[\"\", false, 0, 0, 0, true]");

        // The stub checks that a unit is initialised before it checks the cap. So Capped gives
        // code 3 for the started units, and the banner gives code 1 whatever its placement. The
        // interstitial fails with code 2 because nothing was loaded.
        assertEquals(Arrays.asList(
                "interstitialShowFailed {\"error\":{\"code\":2,\"message\":\"No interstitial is loaded\"}}",
                "rewardedVideoFailed {\"error\":{\"code\":3,\"message\":\"Placement Capped is capped\"}}",
                "offerwallShowFailed {\"error\":{\"code\":3,\"message\":\"Placement Capped is capped\"}}",
                "bannerLoadFailed {\"error\":{\"code\":1,\"message\":\"BANNER was not initialised\"}}"), page.events);
    }
}
