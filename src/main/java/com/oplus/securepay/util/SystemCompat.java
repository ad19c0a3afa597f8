/*
 * Routes system property, user id and window flag calls to one of two implementations, chosen on
 * each call by isOplusApiSupported. That check compares the OplusBuild SDK version and sub-version
 * against a fixed threshold. When it passes, the com.oplus.wrapper classes are used; otherwise the
 * local compatibility helpers are used. The class holds no state, so every call checks the version
 * again.
 */
package com.oplus.securepay.util;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.oplus.os.OplusBuild;
import com.oplus.view.OplusWindowAttributesManager;
import com.oplus.wrapper.os.SystemProperties;
import com.oplus.wrapper.os.UserHandle;

import app.platform.PlatformException;
import app.sysprop.SystemProps;
import sysprop.UserIdUtils;
import window.WindowAttributesCompat;

/**
 * 系统兼容工具类
 * 根据 Oplus SDK 版本选择 wrapper 接口或兼容实现
 */
public final class SystemCompat {

    public static final SystemCompat INSTANCE = new SystemCompat();

    // OplusBuild wrapper 接口可用的最低版本
    private static final int SDK_VERSION_HIDEN = Build.VERSION_CODES.R;
    /**
     * Example with the threshold R, which is 30, and sub-version 1: version 31 passes on the major
     * check alone, 30 passes with sub-version 1 or more, and 30 with sub-version 0 or any version
     * below 30 fails.
     */
    private static final int SUB_SDK_VERSION_HIDEN = 1;

    private SystemCompat() {
    }

    public static boolean isOplusApiSupported() {
        return OplusBuild.VERSION.SDK_VERSION > SDK_VERSION_HIDEN
                || (OplusBuild.VERSION.SDK_VERSION == SDK_VERSION_HIDEN
                && OplusBuild.VERSION.SDK_SUB_VERSION >= SUB_SDK_VERSION_HIDEN);
    }

    public static boolean getBooleanProperty(String key, boolean defaultValue) {
        return isOplusApiSupported() ? SystemProperties.getBoolean(key, defaultValue) : SystemProps.getBoolean(key, defaultValue);
    }

    public static int getIntProperty(String key, int defaultValue) {
        try {
            // A PlatformException from either path is logged, and the method then returns 0, not
            // defaultValue.
            return isOplusApiSupported() ? SystemProperties.getInt(key, defaultValue) : SystemProps.getInt(key, defaultValue);
        } catch (PlatformException e) {
            SecurePayLog.error("UnSupportedApiVersionException:" + e.getMessage());
        }
        return 0;
    }

    public static String getProperty(String key) {
        return isOplusApiSupported() ? SystemProperties.get(key) : SystemProps.getProperty(key);
    }

    public static String getPropertyOrDefault(String key, String def) {
        return isOplusApiSupported() ? SystemProperties.get(key, def) : SystemProps.getProperty(key, def);
    }
    public static int getCurrentUserId() {
        return isOplusApiSupported() ? UserHandle.myUserId() : UserIdUtils.getCurrentUserId();
    }

    public static int getUserId(int uid) {
        return isOplusApiSupported() ? UserHandle.getUserId(uid) : UserIdUtils.getUserId(uid);
    }

    public static void disableHomeMenuKey(String tag, Window window) {
        if (window != null) {
            // The attributes are fetched first so that the compatibility path can set its flag on
            // them before they are written back below.
            WindowManager.LayoutParams windowAttributes = window.getAttributes();
            try {
                if (isOplusApiSupported()) {
                    // On this path the state is set on the window directly, and the unchanged
                    // attributes are still written back afterwards.
                    OplusWindowAttributesManager.setIgnoreHomeMenuKeyState(window, 1);
                } else {
                    WindowAttributesCompat.FlagHelper.applyFlag(windowAttributes, WindowAttributesCompat.FlagHelper.IGNORE_HOME_MENU_KEY);
                }
            } catch (PlatformException e) {
                SecurePayLog.errorTagged(tag, "UnSupportedApiVersionException:" + e.getMessage());
            }
            // This runs even after a caught exception, writing back whatever the attributes hold
            // at that point.
            window.setAttributes(windowAttributes);
        }
    }
}
