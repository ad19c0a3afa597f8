/*
 * Handles a vendor boot-completed broadcast by queueing the boot work through
 * SecurePayWork.enqueueWork and then disabling this receiver component, so later boots no longer
 * deliver the broadcast here. Any other action is only logged.
 */
package com.coloros.securepay;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import util.AppLogger;

public class BootCompletedBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AppLogger.info("InitialReceiver onReceive action=" + action);
        if ("oppo.intent.action.BOOT_COMPLETED".equals(action) || "oplus.intent.action.BOOT_COMPLETED".equals(action)) {
            SecurePayWork.enqueueWork(intent, context);
            AppLogger.info("block InitialReceiver");
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                try {
                    // DONT_KILL_APP keeps the running process alive while the component is
                    // switched off. A failure here is only logged, and by then the work has
                    // already been queued.
                    pm.setComponentEnabledSetting(
                            new ComponentName(context.getPackageName(), BootCompletedBroadcastReceiver.class.getName()),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                } catch (Exception e) {
                    AppLogger.error(e.getMessage());
                }
            }
        }
    }
}
