/*
 * Handles boot-completed broadcasts by queuing background work through SecurePayWork, then
 * disables this receiver component so it does not fire again.
 */
package com.oplus.securepay;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.securepay.check.SecurePayActions;

import com.oplus.securepay.util.SecurePayLog;

public class BootCompletedBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "BootCompletedBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        SecurePayLog.debugTagged(TAG, "InitialReceiver onReceive action=" + action);
        if (SecurePayActions.isBootCompletedAction(action)) {
            SecurePayWork.enqueueWorkRequest(intent, context);
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                try {
                    // State 2 is COMPONENT_ENABLED_STATE_DISABLED and flag 1 is DONT_KILL_APP, so
                    // the app process keeps running. A failure is only logged, because the work
                    // has already been queued.
                    packageManager.setComponentEnabledSetting(new ComponentName(context.getPackageName(), BootCompletedBroadcastReceiver.class.getName()), 2, 1);
                } catch (Exception e) {
                    SecurePayLog.errorTagged(TAG, e.getMessage());
                }
            }
        }
    }
}
