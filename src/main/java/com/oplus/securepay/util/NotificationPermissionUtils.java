/*
 * Checks whether the app may post notifications, and asks the user for the POST_NOTIFICATIONS
 * runtime permission. The check reads the NotificationManager system service and logs its answer.
 * The request is made only when the permission is not yet granted and no rationale is due. Both
 * methods are static and independent, and the INSTANCE singleton holds no state.
 */
package com.oplus.securepay.util;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;

@SuppressWarnings("unused")
public final class NotificationPermissionUtils {
    public static final NotificationPermissionUtils INSTANCE = new NotificationPermissionUtils();

    /**
     * Request code passed to requestPermissions; the activity's permission-result callback
     * receives 999 for this request.
     */
    private static final int REQUEST_CODE_POST_NOTIFICATION_PERMISSION = 999;

    private NotificationPermissionUtils() {
    }

    /**
     * 检查通知权限是否已开启
     *
     * @return Boolean 已开启返回 true，未开启或出错返回 false
     */
    public static boolean areNotificationsEnabled(Context context) {
        try {
            Object systemService = context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A missing service or one of an unexpected type becomes null, which gives false
            // rather than an exception.
            NotificationManager manager = systemService instanceof NotificationManager
                    ? (NotificationManager) systemService : null;
            boolean result = manager != null && manager.areNotificationsEnabled();
            SecurePayLog.debugTagged("PermissionUtils", "[areNotificationsEnabled] result = " + result);
            return result;
        } catch (Throwable th) {
            SecurePayLog.errorWithException("PermissionUtils", "[areNotificationsEnabled] error: " + th.getMessage(), th);
            return false;
        }
    }

    /** 申请通知权限 */
    public static void requestPostNotificationsPermission(Activity activity) {
        if (PackageManager.PERMISSION_GRANTED != activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)) {
            // When the platform says a rationale should be shown, the user has already declined
            // once, so no request is made and the refusal is only logged.
            if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE_POST_NOTIFICATION_PERMISSION);
            } else {
                // 权限被拒绝了
                SecurePayLog.debug("[showGetPostNotificationsPermissionDialog]:User has denied authorization");
            }
        }
    }
}
