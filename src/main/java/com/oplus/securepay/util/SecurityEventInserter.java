/*
 * Reports a secure-pay risk event for a protected app to the security guard component, off the
 * caller's thread. insertSecurityEvent hands the work to ThreadPoolUtil. The background step picks
 * the package and drops the event unless that package is in the protected app list. It then calls
 * the SecurityEventProvider content provider, or sends a permission-guarded broadcast when no
 * provider client can be acquired. Both paths send type 6, the package as identify, the title as
 * detail, the handle's ordinal as extend, and a JSON appendix holding riskType.
 */
package com.oplus.securepay.util;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.oplus.securepay.SecurityScanService;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

import app.securepay.check.SecurePayActions;
import app.checklist.AppListStorage;
import app.securepay.main.RiskDialogWrapper;

/**
 * 安全事件上报工具类，专门处理安全事件的插入操作
 */
public final class SecurityEventInserter {

    public static final SecurityEventInserter INSTANCE = new SecurityEventInserter();

    private SecurityEventInserter() {
    }

    /**
     * 插入安全事件
     *
     * @param context   应用上下文
     * @param title     事件标题
     * @param handle    风险处理方式
     * @param riskType  风险类型
     * @param pkName    应用包名，为空时使用最近记录的应用包名
     */
    public static void insertSecurityEvent(Context context, String title,
                                          RiskDialogWrapper.RiskChoice handle, int riskType,
                                          String pkName) {
        // A null context is rejected on the caller's thread, before any task is queued.
        if (context == null) {
            SecurePayLog.debugTagged("EventInsertUtil",
                "insertSecurityEvent fail because context is null");
            return;
        }
        ThreadPoolUtil.execute(() -> insertSecurityEventAsync(pkName, context, title, handle, riskType));
    }

    private static void insertSecurityEventAsync(String packageName, Context context,
                                                String title, RiskDialogWrapper.RiskChoice handle, int riskType) {
        // A null or empty pkName falls back to the last package recorded by SecurityScanService,
        // read when the task runs rather than when it was queued.
        String identify = (packageName == null || packageName.isEmpty())
                ? SecurityScanService.getLastAppPackage() : packageName;

        if (!isProtectedAppActive(context, identify)) return;

        // An unstable client keeps this process alive if the provider's process dies; a null
        // return means the provider is unavailable.
        ContentProviderClient client = context.getContentResolver().acquireUnstableContentProviderClient(
                Uri.parse("content://com.coloros.securityguard.SecurityEventProvider"));
        if (client == null) {
            sendSecurityEventBroadcast(context, title, handle, riskType, identify);
            return;
        }
        insertByProvider(context, title, handle, riskType, client, identify);
    }

    /**
     * 通过 ContentProvider 插入安全事件
     */
    private static void insertByProvider(Context context, String title, RiskDialogWrapper.RiskChoice handle,
                                             int riskType, ContentProviderClient client, String identify) {
        SecurePayLog.debugTagged("EventInsertUtil",
            "insertSecurityEventByProvider title = " + title + ", handle = " + handle + ", eventDetial = " + riskType);
        // extend is the constant's position in RiskChoice, so reordering those constants changes
        // the value reported.
        int extend = handle.ordinal();
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 6);
            bundle.putString("identify", identify);
            bundle.putString("detail", title);
            bundle.putString("extend", String.valueOf(extend));
            // Example: riskType 2 gives the appendix {"riskType":2}.
            bundle.putString("appendix", "{\"riskType\":" + riskType + "}");

            client.call("insertSecurityEvent", context.getPackageName(), bundle);
        } catch (RemoteException e) {
            SecurePayLog.debugTagged("EventInsertUtil",
                "insertSecurityEvent occur RemoteException: " + e.getMessage());
        } catch (Exception e) {
            SecurePayLog.debugTagged("EventInsertUtil",
                "insertSecurityEvent occur Exception: " + e.getMessage());
        }finally {
            // The client is closed on every path, including after a failed call.
            client.close();
        }
    }

    /**
     * 检查包名是否在防护应用列表中
     *
     * @param context     应用上下文
     * @param packageName 需要检查的包名
     * @return 是否是防护应用
     */
    private static boolean isProtectedAppActive(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }

        List protectedAppList = AppListStorage.getProtectedAppList(context, 1);
        Collection matchedApps = AppConfigUtils.filterByPackage(protectedAppList, packageName);
        // Only a non-empty match counts as protected; both a null and an empty result mean the
        // event is dropped.
        return !(matchedApps == null || matchedApps.isEmpty());
    }

    /**
     * 通过广播发送安全事件（备用方案）
     */
    private static void sendSecurityEventBroadcast(Context context, String title,
                                                  RiskDialogWrapper.RiskChoice handle, int riskType,
                                                  String identify) {
        // The package is checked against the list again.
        int extend = handle.ordinal();
        if (!isProtectedAppActive(context, identify)) return;
        String targetPkg = "com.coloros.securityguard";
        String targetAction = "com.coloros.security.BROADCAST_SECURITY";
        Intent intent = null;
        if (!TextUtils.isEmpty(targetAction) && !TextUtils.isEmpty(targetPkg)) {
            intent = new Intent(targetAction);
            intent.setPackage(targetPkg);
            intent.putExtra("type", 6);
            intent.putExtra("identify", identify);
            intent.putExtra("detail", title);
            intent.putExtra("extend", String.valueOf(extend));
            intent.putExtra("appendix", "{\"riskType\":" + riskType + "}");
            try {
                // Only receivers holding the permission from getComponentSafePermission get the
                // broadcast; a send failure is logged, and the debug log below still runs.
                context.sendBroadcast(intent, SecurePayActions.getComponentSafePermission());
            } catch (Exception e) {
                SecurePayLog.errorTagged("EventInsertUtil", e.getMessage());
            }
            // Extras were just put on the intent, so getExtras is non-null and requireNonNull does
            // not throw.
            Bundle debugBundle = Objects.requireNonNull(intent.getExtras());
            SecurePayLog.debugTagged("EventInsertUtil","To guard "
                    + extend + ", bundle:" + debugBundle);
        }
    }
}
