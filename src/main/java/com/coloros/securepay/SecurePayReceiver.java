/*
 * Routes two broadcasts. A virus-found report goes to SecurePayWork.enqueueWork for background
 * handling, and a date change resets the stored patch_dialog_times count to 0. Any other action is
 * only logged.
 */
package com.coloros.securepay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import util.AppLogger;
import util.PrefsHelper;

public class SecurePayReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AppLogger.info("SecurePayReceiver onReceive action=" + action);
        if ("com.oppo.safe.action.VIRUS_FOUND".equals(action)) {
            SecurePayWork.enqueueWork(intent, context);
        } else if ("android.intent.action.DATE_CHANGED".equals(action)) {
            PrefsHelper.setInt(context, "patch_dialog_times", 0);
        }
    }
}
