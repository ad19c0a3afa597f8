// Stand-in for the phone maker's framework class com.oplus.util.OplusCommonConfig (config bundles stored per key and user).
package com.oplus.util;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class OplusCommonConfig {
    private static final OplusCommonConfig INSTANCE = new OplusCommonConfig();
    private final Map<String, Bundle> configs = new HashMap<>();

    public static OplusCommonConfig getInstance() {
        return INSTANCE;
    }

    public synchronized Bundle getConfigInfoAsUser(String key, int type, int userId) {
        Bundle bundle = configs.get(key + "/" + type + "/" + userId);
        return bundle == null ? null : new Bundle(bundle);
    }

    public synchronized boolean putConfigInfoAsUser(String key, Bundle bundle, int type, int userId) {
        configs.put(key + "/" + type + "/" + userId, new Bundle(bundle));
        return true;
    }
}
