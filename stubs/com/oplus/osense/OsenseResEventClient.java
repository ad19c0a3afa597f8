// Stand-in for the phone maker's framework class com.oplus.osense.OsenseResEventClient (background-running registration).
package com.oplus.osense;

import android.content.Context;

import com.oplus.osense.task.BgRunningCallback;

public class OsenseResEventClient {
    private static final OsenseResEventClient INSTANCE = new OsenseResEventClient();

    public static OsenseResEventClient getInstance() {
        return INSTANCE;
    }

    /** The service is absent here, so no request id is ever given to the callback. */
    public void startBackgroundRunning(Context context, int mode, BgRunningCallback callback) {
    }

    public boolean stopBackgroundRunning(Context context, int requestId) {
        return false;
    }
}
