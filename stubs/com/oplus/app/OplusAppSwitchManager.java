// Stand-in for the phone maker's framework class com.oplus.app.OplusAppSwitchManager (app-switch observers).
package com.oplus.app;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class OplusAppSwitchManager {
    /** 0: the platform has no observer API, so apps use the ROM_APP_CHANGE broadcast. Tests may set it. */
    public static int APP_SWITCH_VERSION = 0;
    private static final OplusAppSwitchManager INSTANCE = new OplusAppSwitchManager();
    /** Registered observers and what each watches; a test calls them to report a switch. */
    public final Map<OnAppSwitchObserver, OplusAppSwitchConfig> observers = new HashMap<>();

    public static OplusAppSwitchManager getInstance() {
        return INSTANCE;
    }

    public boolean registerAppSwitchObserver(Context context, OnAppSwitchObserver observer, OplusAppSwitchConfig config) {
        observers.put(observer, config);
        return true;
    }

    public boolean unregisterAppSwitchObserver(Context context, OnAppSwitchObserver observer) {
        return observers.remove(observer) != null;
    }

    public interface OnAppSwitchObserver {
        void onActivityEnter(OplusAppEnterInfo info);

        void onActivityExit(OplusAppExitInfo info);

        void onAppEnter(OplusAppEnterInfo info);

        void onAppExit(OplusAppExitInfo info);
    }
}
