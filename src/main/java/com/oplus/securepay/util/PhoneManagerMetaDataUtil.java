/*
 * Decides whether the phone manager package may open the secure-pay page, by reading an integer
 * meta-data flag from that package's manifest. isSupportStartUpSecurePay first requires a domestic
 * device according to FeatureSupport. It then loads the package's ApplicationInfo with
 * GET_META_DATA and accepts only the value 1. isAllowedEntry adds a second gate: the current
 * AppStatus state must be in the caller's set.
 */
package com.oplus.securepay.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Set;

import features.FeatureSupport;
import app.securepay.main.AppStatus;

/**
 * 读取 phonemanager 在 manifest 文件中设置的 meta-data，判断其是否支持拉起安全支付页面
 * metadata: <meta-data android:name="com.oplus.phonemanager.support.START_UP_SECURE_PAY" android:value="1"/>
 */
public final class PhoneManagerMetaDataUtil {
    /**
     * Meta-data key read with getInt; an absent key yields 0 and so counts as unsupported.
     */
    private static final String KEY_SHOW_SECURE_PAY = "com.oplus.phonemanager.support.START_UP_SECURE_PAY";
    private static final String TAG = "PhoneManagerMetaDataUtil";

    private PhoneManagerMetaDataUtil() {
    }

    public static final PhoneManagerMetaDataUtil INSTANCE = new PhoneManagerMetaDataUtil();

    /**
     * 检查入口状态是否允许
     *
     * @param context 上下文
     * @param allowedEntries 允许的入口状态集合
     * @return 是否允许
     */
    public static boolean isAllowedEntry(Context context, Set<String> allowedEntries) {
        if (!isSupportStartUpSecurePay(context)) {
            return false;
        }
        // allowedEntries must be non-null once the support check has passed, since contains is
        // called on it directly.
        return allowedEntries.contains(AppStatus.getState());
    }

    /**
     * 检查元数据，phonemanager中是否支持拉起安全支付的页面
     * @return 元数据值为 1 时返回 true，否则返回 false
     */
    public static boolean isSupportStartUpSecurePay(Context context) {
        // 仅国内设备支持拉起该页面
        boolean isDomesticCN = FeatureSupport.isAllowed();
        if (!isDomesticCN) {
            SecurePayLog.debugTagged(TAG, "isSupportStartUpSecurePay: not domestic device");
            return false;
        }

        ApplicationInfo applicationInfo;
        try {
            // Any failure, including the package not being installed, is caught below and answered
            // with false.
            applicationInfo = context.getPackageManager().getApplicationInfo(
                    "com.coloros.phonemanager", PackageManager.GET_META_DATA);
        } catch (Throwable th) {
            SecurePayLog.errorTagged(TAG, "isSupportStartUpSecurePay: " + "Exception = " + th.getMessage());
            return false;
        }

        if (applicationInfo == null || applicationInfo.metaData == null) {
            SecurePayLog.warning(TAG, "isSupportStartUpSecurePay: ApplicationInfo or metaData is null");
            return false;
        }
        int isSupport;
        try {
            // A value stored as a non-int type makes Bundle.getInt return the 0 default, and the
            // catch maps any thrown failure to 0 as well.
            isSupport = (applicationInfo == null || applicationInfo.metaData == null)
                ? 0 : applicationInfo.metaData.getInt(KEY_SHOW_SECURE_PAY, 0);
        } catch (Throwable th) {
            isSupport = 0;
        }
        SecurePayLog.debugTagged(TAG, "isSupportStartUpSecurePay: value = " + isSupport + ", isSupport = " + (1 == isSupport));
        // Example: android:value="1" is read as the int 1 and returns true; "2" or an absent key
        // returns false.
        return (1 == isSupport);
    }
}
