/*
 * Handles two broadcasts. A virus-found action is handed to SecurePayWork for background
 * processing. A date change resets the stored patch_dialog_times counter to 0, so the count starts
 * over on every date change. Any other action is only logged.
 */
package com.oplus.securepay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oplus.securepay.util.SecurePayLog;
import com.oplus.securepay.util.SharedPreferencesUtil;

public class SecurePayReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        SecurePayLog.debugTagged("SecurePayReceiver", "SecurePayReceiver onReceive action=" + action);
        if ("com.oppo.safe.action.VIRUS_FOUND".equals(action)) {
            SecurePayWork.enqueueWorkRequest(intent, context);
        } else if ("android.intent.action.DATE_CHANGED".equals(action)) {
            SharedPreferencesUtil.putInt(context, "patch_dialog_times", 0);
        }
    }
}
