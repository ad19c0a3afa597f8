// Stand-in for the phone maker's framework class com.oplus.app.OplusAppSwitchConfig: which packages an app-switch observer watches, by config type.
package com.oplus.app;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OplusAppSwitchConfig {
    public final Map<Integer, List<String>> configs = new HashMap<>();

    public void addAppConfig(int type, List<String> list) {
        configs.put(type, list);
    }
}
