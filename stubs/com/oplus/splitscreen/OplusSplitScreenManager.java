// Stand-in for the phone maker's framework class com.oplus.splitscreen.OplusSplitScreenManager.
package com.oplus.splitscreen;

import com.oplus.app.OplusSplitScreenObserver;

import java.util.ArrayList;
import java.util.List;

public class OplusSplitScreenManager {
    private static final OplusSplitScreenManager INSTANCE = new OplusSplitScreenManager();
    /** Registered observers; a test calls them to report a split-screen change. */
    public final List<OplusSplitScreenObserver> observers = new ArrayList<>();

    public static OplusSplitScreenManager getInstance() {
        return INSTANCE;
    }

    public boolean registerSplitScreenObserver(OplusSplitScreenObserver observer) {
        return observers.add(observer);
    }

    public boolean unregisterSplitScreenObserver(OplusSplitScreenObserver observer) {
        return observers.remove(observer);
    }
}
