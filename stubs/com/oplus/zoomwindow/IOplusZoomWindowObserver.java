// Stand-in for the phone maker's framework binder interface com.oplus.zoomwindow.IOplusZoomWindowObserver.
package com.oplus.zoomwindow;

import android.os.Binder;

public interface IOplusZoomWindowObserver {
    void onInputMethodChanged(boolean visible);

    void onZoomWindowDied(String packageName);

    void onZoomWindowHide(OplusZoomWindowInfo info);

    void onZoomWindowShow(OplusZoomWindowInfo info);

    abstract class Stub extends Binder implements IOplusZoomWindowObserver {
    }
}
