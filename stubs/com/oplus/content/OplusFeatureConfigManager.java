// Stand-in for the phone maker's framework class com.oplus.content.OplusFeatureConfigManager (device feature flags).
package com.oplus.content;

import java.util.HashSet;
import java.util.Set;

public class OplusFeatureConfigManager {
    private static final OplusFeatureConfigManager INSTANCE = new OplusFeatureConfigManager();
    /** Features the device has; empty by default (not a tablet, not a fold ...). Tests add to it. */
    public static final Set<String> FEATURES = new HashSet<>();

    public static OplusFeatureConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean hasFeature(String name) {
        return FEATURES.contains(name);
    }
}
