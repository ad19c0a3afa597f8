/*
 * Builds the intents that open the secure-pay page, and reads intent extras without letting
 * exceptions escape. The primary intent targets the phone manager package through a deep-link URI
 * and is returned only if some activity resolves it. The fallback intent opens
 * SecurePayMainActivity in this package. Both carry the entrance source and, when
 * SecurityScanService has one, the last recorded app package, and both return null instead of
 * throwing. The extra readers log failures and return null or the caller's default.
 */
package com.oplus.securepay.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BaseBundle;

import com.oplus.securepay.SecurePayMainActivity;
import com.oplus.securepay.SecurityScanService;

import java.util.ArrayList;

public abstract class SecurePayIntents {

    private static final String TAG = "IntentUtils";

    /** 创建 phonemanager 安全支付页面的 Intent */
    public static Intent createPhoneManagerIntent(Context context, int entranceSource) {
        if (context == null) {
            SecurePayLog.warning(TAG, "createPhoneManagerIntent, context is null");
            return null;
        }

        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse("phonemanager://entrance/securePay?source=" + entranceSource));
            // NEW_TASK allows the intent to be started from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("entrance", entranceSource);
            String recordPackage = SecurityScanService.getLastAppPackage();
            if (recordPackage != null) {
                intent.putExtra("entrance_package_name", recordPackage);
            }
            SecurePayLog.info(TAG, "createPhoneManagerIntent: entranceSource = "
                    + entranceSource + " recordPackage = " + SecurePayUtils.maskString(recordPackage));
            // Restricting the intent to one package means the resolution check below passes only
            // if that package handles the URI.
            intent.setPackage("com.coloros.phonemanager");

            // 校验 intent 是否可解析
            if (!isIntentResolvable(context, intent)) {
                SecurePayLog.warning(TAG, "createPhoneManagerIntent, intent is not resolvable");
                return null;
            }

            return intent;
        } catch (Exception e) {
            SecurePayLog.warning(TAG, "createPhoneManagerIntent, exception: "
                    + (e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()));
            return null;
        }
    }

    /** 创建包内 MainActivity 兜底方案的 Intent */
    public static Intent createFallbackMainActivityIntent(Context context, int entranceSource) {
        if (context == null) {
            SecurePayLog.warning(TAG, "createFallbackMainActivityIntent, context is null");
            return null;
        }

        try {
            Intent intent = new Intent(context, SecurePayMainActivity.class);
            // CLEAR_TASK combined with NEW_TASK clears any existing task for the activity, so the
            // main activity starts as the root of a fresh task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("entrance", entranceSource);
            String recordPackage = SecurityScanService.getLastAppPackage();
            if (recordPackage != null) {
                intent.putExtra("entrance_package_name", recordPackage);
            }
            String componentPackage = context.getPackageName();
            if (componentPackage != null) {
                intent.setPackage(componentPackage);
            }

            return intent;
        } catch (Exception e) {
            SecurePayLog.warning(TAG, "createFallbackMainActivityIntent, exception: "
                    + (e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()));
            return null;
        }
    }

    /** 检查 Intent 是否可被系统解析 */
    private static boolean isIntentResolvable(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                // MATCH_DEFAULT_ONLY limits matches to activities declaring CATEGORY_DEFAULT, the
                // same rule startActivity applies to implicit intents.
                return !packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
            }
        } catch (Exception e) {
            SecurePayLog.warning(TAG, "isIntentResolvable, check failed: "
                    + (e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()));
        }

        // A null PackageManager and a failed query both count as not resolvable.
        return false;
    }

    /** safe for get string from Intent */
    public static String getStringExtraSafe(Intent intent, String name) {
        try {
            // Any exception while reading, including one from a null intent, is logged and turned
            // into null.
            return intent.getStringExtra(name);
        } catch (Exception e) {
            SecurePayLog.errorTagged(TAG, "intent getStringExtra exception:" + e);
        }
        return null;
    }

    /** safe for get string array from Intent */
    public static ArrayList<String> getStringArrayListExtraSafe(Intent intent, String name) {
        try {
            return intent.getStringArrayListExtra(name);
        } catch (Exception e) {
            SecurePayLog.errorTagged(TAG, "intent getStringArrayListExtra exception:" + e);
        }
        return null;
    }

    /** safe for get int from Intent */
    public static int getIntExtraSafe(Intent intent, String name, int defaultValue) {
        try {
            // Both a missing key and a failed read give defaultValue.
            return intent.getIntExtra(name, defaultValue);
        } catch (Exception e) {
            SecurePayLog.errorTagged(TAG, "intent getIntExtra exception:" + e);
        }
        return defaultValue;
    }

    /**
     * 兼容读取可能以 String 或 Integer 类型传入的 int extra。
     */
    public static int getIntExtraCompat(Intent intent, String name, int defaultValue) {
        try {
            // An absent key returns early and never reaches the type checks or parsing.
            if (!intent.hasExtra(name)) {
                return defaultValue;
            }
            BaseBundle extras = intent.getExtras();
            if (extras == null) {
                return defaultValue;
            }
            // extras.get returns the raw stored object, so both an Integer and a numeric String
            // can be accepted.
            Object value = extras.get(name);
            if (value instanceof Integer) {
                return (Integer) value;
            }
            if (value instanceof String) {
                // Example: "42" returns 42, while "abc" throws NumberFormatException, which is
                // caught and gives defaultValue; any other type, such as Long, also falls through
                // to defaultValue.
                return Integer.parseInt((String) value);
            }
        } catch (Exception e) {
            SecurePayLog.errorTagged(TAG, "intent getIntExtra exception:" + e);
        }
        return defaultValue;
    }

    /** safe for get boolean from Intent */
    public static boolean getBooleanExtraSafe(Intent intent, String name, boolean defaultValue) {
        try {
            // As with getIntExtraSafe, a missing key or a failed read gives defaultValue.
            return intent.getBooleanExtra(name, defaultValue);
        } catch (Exception e) {
            SecurePayLog.errorTagged(TAG, "intent getBooleanExtra exception:" + e);
        }
        return defaultValue;
    }
}
