// Stand-in for the phone maker's framework class com.oplus.zoomwindow.OplusZoomWindowManager.
package com.oplus.zoomwindow;

import java.util.ArrayList;
import java.util.List;

public class OplusZoomWindowManager {
    private static final OplusZoomWindowManager INSTANCE = new OplusZoomWindowManager();
    /** Registered observers; a test calls them to report a zoom window change. */
    public final List<IOplusZoomWindowObserver> observers = new ArrayList<>();

    public static OplusZoomWindowManager getInstance() {
        return INSTANCE;
    }

    public boolean registerZoomWindowObserver(IOplusZoomWindowObserver observer) {
        return observers.add(observer);
    }

    public boolean unregisterZoomWindowObserver(IOplusZoomWindowObserver observer) {
        return observers.remove(observer);
    }
}
