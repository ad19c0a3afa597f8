/*
 * Caches device capability flags from the Oplus feature config, a system property and the Oplus
 * SDK version, then answers queries from those cached values. init must run once with a Context
 * before the cached getters mean anything; until then they return the field defaults (allowed
 * true, other flags false, release version 0). The supports* methods and the two settings readers
 * are not cached and query the system on every call.
 */
package features;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.flexiblewindow.FlexibleWindowManager;
import com.oplus.os.OplusBuild;
import com.oplus.securepay.util.SecurePayLog;
import com.oplus.securepay.util.SecurePayUtils;
import com.oplus.securepay.util.SystemCompat;

import settings.SystemSettingsUtil;

public abstract class FeatureSupport {
    private static boolean allowed = true;
    private static boolean forcedFlag = false;
    private static boolean isTablet;
    private static boolean isFoldRemapDisabled;
    private static boolean flexibleWindowSupported;
    private static int releaseVersion;
    private static boolean isFold;

    public static void init(Context context) {
        // allowed holds the inverse of SecurePayUtils.isFeatureSupported, so isAllowed is true
        // only when that check reports false.
        allowed = !SecurePayUtils.isFeatureSupported(context);

        isTablet = OplusFeatureConfigManager.getInstance().hasFeature("oplus.hardware.type.tablet");

        isFoldRemapDisabled = OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.fold_remap_display_disabled");

        flexibleWindowSupported = checkFlexibleWindow();

        // The fallback 0 keeps the release-based branch of isNewVersion false.
        releaseVersion = SystemCompat.getIntProperty("ro.build.version.release", 0);

        isFold = OplusFeatureConfigManager.getInstance().hasFeature("oplus.hardware.type.fold");
    }

    public static boolean isNewVersion() {
        // True on any API level above UPSIDE_DOWN_CAKE, or on older levels when the release
        // property is 15 or more.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE || releaseVersion >= 15;
    }

    public static boolean isAllowed() {
        return allowed;
    }

    private static boolean checkFlexibleWindow() {
        try {
            // Combines the Oplus SDK major and sub version into one number, e.g. 30 and 5 give
            // about 30.05.
            float version = (float) OplusBuild.VERSION.SDK_VERSION + (float)OplusBuild.VERSION.SDK_SUB_VERSION * 0.01f;
            int sdkInt = Build.VERSION.SDK_INT;
            SecurePayLog.debugTagged("Features", "sdk = " + sdkInt + ",  = " + version);
            // Any API level above TIRAMISU reports no flexible window support, whatever the Oplus
            // version.
            if (sdkInt > Build.VERSION_CODES.TIRAMISU) {
                return false;
            }

            if (version < 29.29F) {
                return false;
            }
            // Touching the singleton checks that the class loads on this build; if it does not,
            // the error is caught below and false is returned.
            FlexibleWindowManager.getInstance();
            return true;
        } catch (NoSuchMethodError | NoClassDefFoundError | Exception e) {
            SecurePayLog.errorTagged("Features", "FlexibleWindowManager is invalid");
        }
        return false;
    }

    private static boolean isFoldSupported() {
        return isFold && !isFoldRemapDisabled;
    }

    public static boolean isTablet() {
        return isTablet;
    }

    public static boolean isFoldRemapDisplayDisabled() {
        return isFoldRemapDisabled;
    }

    public static boolean isPowerSaveModeOn(Context context) {
        // Only the value 1 means on; a missing setting falls back to 0 and counts as off.
        return Settings.System.getInt(context.getContentResolver(), "super_powersave_mode_state", 0) == 1;
    }

    public static boolean isFlexibleWindowSupported() {
        return flexibleWindowSupported;
    }

    public static boolean isFoldOrTablet() {
        return isFoldSupported() || isTablet;
    }

    public static boolean isTaskbarEnabled(Context context) {
        return SystemSettingsUtil.isSettingEnabled(context.getApplicationContext().getContentResolver(), "com.android.launcher.TASKBAR_ENABLE");
    }

    public static void setForcedFlag(boolean forcedFlag) {
        FeatureSupport.forcedFlag = forcedFlag;
    }

    public static boolean supportsFluidEntry() {
        return OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.support_fluid_entry");
    }

    public static boolean supportsLiteLiveAlert() {
        return OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.support_lite_livealert");
    }

    public static boolean supportsScreenSharingProtection() {
        return OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.screen_sharing_protection");
    }
}
