/*
 * Two independent static probes: one asks the platform feature manager for a single feature
 * string, the other splits the secure accessibility setting into component names.
 */
package com.oplus.securepay.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.oplus.content.OplusFeatureConfigManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Detects the HongshuOs (4G device) variant, which has no scan header on the main screen and takes
 * the accessibility services from the device instead of the config provider.
 */
public abstract class HongshuOsChecker {

    /**
     * Queried on each call, like the other platform features in FeatureSupport.
     */
    public static boolean isHongshuOsEnabled() {
        return OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.hongshu_os");
    }

    /**
     * The enabled accessibility services as flattened component names; empty when none is set.
     */
    public static List<String> getEnabledServices(Context context) {
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // The setting is null when never written; isEmpty treats null and "" alike, and that
        // branch returns a new mutable ArrayList.
        if (TextUtils.isEmpty(services)) {
            return new ArrayList<>();
        }
        // Arrays.asList gives a fixed-size list backed by the split array; e.g. "a/.S:b/.T" yields
        // two entries, and split drops trailing empty parts.
        return Arrays.asList(services.split(":"));
    }
}
