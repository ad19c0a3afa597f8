/*
 * Asks OsenseResEventClient to keep the app running in the background, and later releases that
 * request, on SDK levels above UPSIDE_DOWN_CAKE only. Shared static state links the calls.
 * requestId holds the id reported through the callback, or -1 when none is held, and requestCount
 * counts starts against stops. A stop reaches the client only when an id is known and the count
 * drops to zero. A successful stop clears the id, so a later start can request again.
 */
package com.oplus.securepay.util;

import android.content.Context;
import android.os.Build;

import com.oplus.osense.OsenseResEventClient;
import com.oplus.osense.task.BgRunningCallback;

public final class OsenseBackgroundRunner {
    /**
     * -1 means no id has been reported; the callback writes the id through setRequestId.
     */
    private static int requestId = -1;
    private static int requestCount = 0;
    public static final OsenseBackgroundRunner INSTANCE = new OsenseBackgroundRunner();

    public static void setRequestId(int value) {
        requestId = value;
    }

    private OsenseBackgroundRunner() {}

    public static boolean isOsenseSupported() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
    }

    public static void startBackgroundRunning2(Context context, final int bgMode) {
        if (!isOsenseSupported()) {
            return ;
        }

        SecurePayLog.debugTagged("OsenseResEventClientUtils", "startBackgroundRunning  requestId:" + requestId + " requestCount:" + requestCount);

        // Once an id is held, a further start neither calls the client nor raises requestCount.
        if (requestId > 0) {
            return ;
        }

        requestCount++;

        OsenseResEventClient.getInstance().startBackgroundRunning(context.getApplicationContext(), bgMode, new BgRunningCallback() {
            @Override
            public void cancelRunningTaskInfo(int arg1, int arg2) {
                super.cancelRunningTaskInfo(arg1, arg2);
                SecurePayLog.debugTagged("OsenseResEventClientUtils", "startBackgroundRunning bgMode:" + bgMode + ", cancelRunningTaskInfo requestId:" + arg1 + ", resultCode:" + arg2);
            }

            @Override
            public void requestRunningTaskInfo(int arg1, int arg2) {
                super.requestRunningTaskInfo(arg1, arg2);
                // Only a positive id is stored; a non-positive one leaves requestId at -1, so stop
                // keeps returning false.
                if (arg1 > 0) {
                    setRequestId(arg1);
                }
                SecurePayLog.debugTagged("OsenseResEventClientUtils", "startBackgroundRunning bgMode:" + bgMode + ", requestRunningTaskInfo requestId:" + arg1 + ", resultCode:" + arg2);
            }
        });
    }

    public static boolean stopBackgroundRunning2(Context context) {
        if (!isOsenseSupported()) {
            return false;
        }
        SecurePayLog.debugTagged("OsenseResEventClientUtils", "stopBackgroundRunning  requestId:" + requestId + " requestCount:" + requestCount);
        if (requestId < 0) {
            return false;
        }

        // Example: after one start the count is 1, the decrement gives 0 and the stop goes ahead;
        // with a count of 2 the first stop only lowers it to 1 and returns false.
        if (--requestCount > 0) {
            return false;
        }

        boolean result = OsenseResEventClient.getInstance().stopBackgroundRunning(context.getApplicationContext(), requestId);
        if (result)
            requestId = -1;

        return result;
    }
}
