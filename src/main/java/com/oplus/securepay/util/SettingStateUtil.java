/*
 * Caches a flag for showing an icon that is read from shared preferences, and reads and writes the
 * secure pay switch. On Android 14 and later the switch lives in system secure settings, and
 * before that in KeyValueStore. It also tells whether system animations are turned off.
 * getShowState returns false until refreshShowState has loaded the stored value. Listeners sit in
 * a static list that this class only adds to and removes from.
 */
package com.oplus.securepay.util;

import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import settingstore.KeyValueStore;

public final class SettingStateUtil {
    public static final SettingStateUtil INSTANCE = new SettingStateUtil();
    private static List<MarkerCallback> listeners = new ArrayList<>();
    private static boolean showState;

    private SettingStateUtil() {
    }

    public static final boolean getShowState() {
        SecurePayLog.debugTagged("SettingStateUtil", "showState = " + showState);
        return showState;
    }

    public static final void refreshShowState(Context context) {
        // A missing key reads as false, so the cached state is false until true has been stored.
        showState = SharedPreferencesUtil.getBooleanOrFalse(context, "show_safe_icon");
    }

    public static final boolean isSecurePayEnabled(Context context) {
        if (SecurePayUtils.isAndroid14Plus()) {
            // Both branches use the same key with a default of 1, so the switch counts as on until
            // 0 is written, and setSecurePayEnabled round-trips with this on either backend.
            return Settings.Secure.getInt(context.getContentResolver(), "secure_pay_switch", 1) == 1;
        }
        return KeyValueStore.getInt("secure_pay_switch", 1) == 1;
    }

    public static final void setSecurePayEnabled(Context context, boolean enable) {
        if (SecurePayUtils.isAndroid14Plus()) {
            Settings.Secure.putInt(context.getContentResolver(), "secure_pay_switch", enable ? 1 : 0);
        } else {
            KeyValueStore.putInt("secure_pay_switch", enable ? 1 : 0);
        }
    }

    public static final boolean isAnimationDisabled(Context context) {
        if (context == null) {
            return false;
        }
        // Only an exact scale of 0.0 counts as disabled, so 0.5 returns false, and a null context
        // also returns false.
        return Settings.Global.getFloat(context.getContentResolver(), "animator_duration_scale", 1.0f) == 0.0f;
    }

    public static final void addListener(MarkerCallback listener) {
        listeners.add(listener);
    }

    public static final void removeListener(MarkerCallback listener) {
        // Removes one matching entry by equals, so a listener added twice needs two removals.
        listeners.remove(listener);
    }
}
