/*
 * Listens for system app-change broadcasts and reports each one to the inherited listener as a
 * switch from the previous package to the next, always with a fullscreen windowing mode. start
 * registers the receiver on the application context and stop unregisters it there. start must
 * therefore come before stop, and stop must not run twice, because unregistering a receiver that
 * is not registered throws IllegalArgumentException.
 */
package app.securepay.check;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.securepay.main.AppSwitchDetector;
import app.securepay.main.AppSwitchListener;

import com.oplus.securepay.util.SecurePayIntents;
import com.oplus.securepay.util.SecurePayLog;
import com.oplus.securepay.util.SecurePayUtils;
import com.oplus.securepay.util.SystemCompat;
import com.oplus.wrapper.app.WindowConfiguration;

import window.WindowModeConstants;

public class AppSwitchDetectorV1 extends AppSwitchDetector {
    private AppSwitchReceiver receiver = new AppSwitchReceiver();

    public AppSwitchDetectorV1(AppSwitchListener listener, Context context) {
        super(listener, context);
    }

    @Override
    public boolean start() {
        SecurePayLog.debugTagged("AppSwitchDetectorV1", "start");
        // The filter always matches the oppo action. The oplus action and permission are added
        // only when a component handles the oplus action; otherwise the oppo permission is
        // required of any broadcast sender.
        IntentFilter filter = new IntentFilter("oppo.intent.action.ROM_APP_CHANGE");
        if (SecurePayUtils.hasComponentForAction(context, "oplus.intent.action.ROM_APP_CHANGE", 1)) {
            filter.addAction("oplus.intent.action.ROM_APP_CHANGE");
            // On Android 14 and later the flags overload is used with 2, which is
            // Context.RECEIVER_EXPORTED, because receivers registered at runtime there must state
            // whether they are exported.
            if (SecurePayUtils.isAndroid14Plus()) {
                context.getApplicationContext().registerReceiver(receiver, filter, "oplus.permission.OPLUS_COMPONENT_SAFE", null, 2);
            } else {
                context.getApplicationContext().registerReceiver(receiver, filter, "oplus.permission.OPLUS_COMPONENT_SAFE", null);
            }
        } else {
            filter.addAction("oppo.intent.action.ROM_APP_CHANGE");
            if (SecurePayUtils.isAndroid14Plus()) {
                context.getApplicationContext().registerReceiver(receiver, filter, "oppo.permission.OPPO_COMPONENT_SAFE", null, 2);
            } else {
                context.getApplicationContext().registerReceiver(receiver, filter, "oppo.permission.OPPO_COMPONENT_SAFE", null);
            }
        }
        return true;
    }

    @Override
    public void stop() {
        context.getApplicationContext().unregisterReceiver(receiver);
    }

    class AppSwitchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both spellings are checked because the filter can deliver either action to this
            // receiver.
            if ("oppo.intent.action.ROM_APP_CHANGE".equals(intent.getAction()) || "oplus.intent.action.ROM_APP_CHANGE".equals(intent.getAction())) {
                String prePackage = SecurePayIntents.getStringExtraSafe(intent, "pre_app_pkgname");
                String nextPackage = SecurePayIntents.getStringExtraSafe(intent, "next_app_pkgname");
                // The fullscreen constant comes from the Oplus wrapper when its API is available,
                // and otherwise from the local WindowModeConstants.
                if (SystemCompat.isOplusApiSupported()) {
                    listener.onAppSwitch(prePackage, nextPackage, WindowConfiguration.WINDOWING_MODE_FULLSCREEN);
                } else {
                    listener.onAppSwitch(prePackage, nextPackage, WindowModeConstants.FULLSCREEN);
                }
            }
        }
    }
}
