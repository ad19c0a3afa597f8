// Stand-in for the phone maker's framework class com.oplus.zoomwindow.OplusZoomWindowInfo.
package com.oplus.zoomwindow;

public class OplusZoomWindowInfo {
}
