// Stand-in for the phone maker's framework class com.oplus.osense.task.BgRunningCallback.
package com.oplus.osense.task;

public class BgRunningCallback {
    public void cancelRunningTaskInfo(int requestId, int resultCode) {
    }

    public void requestRunningTaskInfo(int requestId, int resultCode) {
    }
}
