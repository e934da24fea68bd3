package com.norvinix.chadori.mobile.ironsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launchCreatesThePluginFromConfigOnThePagesFirstCall() throws Exception {
        Page page = new Page();

        assertTrue(page.plugin() instanceof IronSourceC);
        assertSame(page.plugin(), page.plugin());
        JSONObject mode = page.ok("getMode", "[]");
        System.out.println("getMode answered " + mode);
        assertEquals(true, mode.getBoolean("isRewardedVideo"));
    }
}
