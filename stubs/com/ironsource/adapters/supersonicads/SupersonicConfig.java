/* Stand-in for the IronSource ads SDK: the offerwall settings, kept in memory. */
package com.ironsource.adapters.supersonicads;

import java.util.HashMap;
import java.util.Map;

public class SupersonicConfig {
    private static final SupersonicConfig CONFIG = new SupersonicConfig();

    public boolean clientSideCallbacks;
    public Map<String, String> offerwallCustomParams = new HashMap<>();

    public static SupersonicConfig getConfigObj() {
        return CONFIG;
    }

    public void setClientSideCallbacks(boolean enabled) {
        this.clientSideCallbacks = enabled;
    }

    public void setOfferwallCustomParams(Map<String, String> params) {
        this.offerwallCustomParams = new HashMap<>(params);
    }
}
