// Stand-in for the phone maker's framework class com.oplus.app.OplusSplitScreenObserver.
package com.oplus.app;

import android.os.Bundle;

public class OplusSplitScreenObserver {
    public void onStateChanged(String event, Bundle bundle) {
    }
}
