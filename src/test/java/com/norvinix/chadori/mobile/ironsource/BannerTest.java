/*
 * Checks banners created through the plugin. Each test finds the IronSourceBannerLayout in the
 * activity's view tree and reads its minimum size and RelativeLayout rules. It also checks where
 * the web view sits: untouched when the banner overlaps the page, or moved into a vertical column
 * beside the banner when overlap is off.
 */
package com.norvinix.chadori.mobile.ironsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ironsource.mediationsdk.IronSourceBannerLayout;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    private final Page page = new Page();
    /**
     * Captured before any banner exists, so later checks can tell whether the web view was moved
     * out of its first parent.
     */
    private final ViewGroup content = (ViewGroup) page.webView.getParent();

    /** The banner on screen, or null. */
    private IronSourceBannerLayout banner() {
        return Page.find(page.app.get().getWindow().getDecorView(), IronSourceBannerLayout.class);
    }

    private static boolean rule(View banner, int verb) {
        // getRule gives 0 for a rule that is not set. The cast throws unless the banner's layout
        // params are RelativeLayout ones.
        return ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRule(verb) != 0;
    }

    @Test
    public void aBannerLoadsAndShowsItselfOverThePage() throws Exception {
        page.ok("initialize", "[\"key\", \"user\"]");
        page.events.clear();

        // In these tests the second argument true puts the banner at the top and false at the
        // bottom. The third picks a size code, the fourth and fifth give a custom width and
        // height, and the sixth shows the banner once loaded.
        page.ok("createBanner", "[\"Bottom\", false, 0, 0, 0, true]");

        assertEquals(Arrays.asList("bannerLoaded"), page.events);
        // 50 is the height of the stub's BANNER preset, 320 by 50, which size code 0 gives.
        assertEquals(50, banner().getMinimumHeight());
        assertTrue(rule(banner(), RelativeLayout.ALIGN_PARENT_BOTTOM));
        // Over the page: the web view keeps its place.
        assertSame(content, page.webView.getParent());
    }

    @Test
    public void sizeCodesPickPresetsOrACustomSizeAndAMalformedCallKeepsTheBanner() throws Exception {
        page.ok("initialize", "[\"key\", \"user\"]");

        // Code 1 gives 90, the height of LARGE.
        page.ok("createBanner", "[\"\", false, 1, 0, 0, true]");
        assertEquals(90, banner().getMinimumHeight());
        // Code 4 takes 200 by 40 from the next two arguments.
        page.ok("createBanner", "[\"\", false, 4, 200, 40, true]");
        assertEquals(200, banner().getMinimumWidth());
        assertEquals(40, banner().getMinimumHeight());

        // Five arguments instead of six are rejected as invalid JSON, and the 200 by 40 banner
        // from before stays.
        assertEquals("Java: \"createBanner\" method execution error. Invalid JSON data.",
                page.error("createBanner", "[\"\", true, 0, 0, 0]"));
        assertEquals(40, banner().getMinimumHeight());
        page.ok("hideBanner", "[]");
        page.ok("showBanner", "[]");
        assertTrue(rule(banner(), RelativeLayout.ALIGN_PARENT_BOTTOM));
    }

    @Test
    public void withoutAutoShowTheBannerWaitsForShowAndHideThenShowBringsItBack() throws Exception {
        page.ok("initialize", "[\"key\", \"user\"]");

        // With the last argument false, the banner loads but is not attached until showBanner.
        page.ok("createBanner", "[\"\", true, 0, 0, 0, false]");
        assertNull(banner());

        page.ok("showBanner", "[]");
        assertTrue(rule(banner(), RelativeLayout.ALIGN_PARENT_TOP));
        page.ok("hideBanner", "[]");
        assertNull(banner());
        page.ok("showBanner", "[]");
        assertNotNull(banner());
    }

    @Test
    public void aDestroyedBannerDoesNotShowAgain() throws Exception {
        page.ok("initialize", "[\"key\", \"user\"]");
        page.ok("createBanner", "[\"\", false, 0, 0, 0, true]");

        page.ok("destroyBanner", "[]");
        assertNull(banner());
        // Destroyed, the banner stays gone even when showBanner is called.
        page.ok("showBanner", "[]");
        assertNull(banner());
    }

    @Test
    public void withoutOverlapTheBannerSitsBesideThePageAtTopOrBottom() throws Exception {
        // Set before initialize; the last test shows that setting it afterwards has no effect.
        page.ok("setBannerOverlap", "[false]");
        page.ok("initialize", "[\"key\", \"user\"]");

        page.ok("createBanner", "[\"\", true, 0, 0, 0, true]");
        LinearLayout column = (LinearLayout) page.webView.getParent();
        assertEquals(LinearLayout.VERTICAL, column.getOrientation());
        // The column holds the banner's parent, not the banner itself, with the web view after it
        // when the banner is at the top.
        assertSame(banner().getParent(), column.getChildAt(0));
        assertSame(page.webView, column.getChildAt(1));

        page.ok("createBanner", "[\"\", false, 0, 0, 0, true]");
        column = (LinearLayout) page.webView.getParent();
        // At the bottom, the column stays inside the original content view, with the web view
        // first and the banner's parent second.
        assertSame(content, column.getParent());
        assertEquals(2, column.getChildCount());
        assertSame(page.webView, column.getChildAt(0));
        assertSame(banner().getParent(), column.getChildAt(1));

        page.ok("hideBanner", "[]");
        // Hiding removes the banner's parent and leaves the web view alone in its column; showing
        // puts it back in the same column.
        assertEquals(1, column.getChildCount());
        page.ok("showBanner", "[]");
        assertSame(column, page.webView.getParent());
        assertEquals(2, column.getChildCount());
    }

    @Test
    public void setBannerOverlapAfterInitializeChangesNothing() throws Exception {
        page.ok("initialize", "[\"key\", \"user\"]");
        // call rather than ok, so this answer's status is not checked.
        page.call("setBannerOverlap", "[false]");

        page.ok("createBanner", "[\"\", false, 0, 0, 0, true]");
        assertNotNull(banner());
        assertSame(content, page.webView.getParent());
    }
}
