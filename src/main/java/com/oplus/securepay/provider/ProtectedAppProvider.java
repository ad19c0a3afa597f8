/*
 * Exposes protected app lists to callers holding PERMISSION through ContentProvider.call. query,
 * insert, update, delete and getType all return null or zero. Each permitted call reads the full
 * list stored under 0. While the boot_update preference is unset, the call also seeds the
 * updater's cached list and saved package times from that list. queryProtectedAppList merges
 * installed entries of the full list into the list stored under 1, guided by the user-change flag
 * and the saved times and versions. It saves that list back and returns its package names.
 * queryProtectedApp answers whether one package is in the full list.
 */
package com.oplus.securepay.provider;

import app.checklist.AppListStorage;
import app.checklist.AppListUpdater;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.oplus.securepay.util.AppConfigUtils;
import com.oplus.securepay.util.SecurePayLog;
import com.oplus.securepay.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.PackageEntry;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ProtectedAppProvider extends ContentProvider {
    /**
     * Callers must hold this permission; call returns an empty bundle otherwise.
     */
    public static final String PERMISSION = "com.oplus.securepay.permission.QUERY_PROTECTED_APP";

    /**
     * Bundle key of the boolean answer to queryProtectedApp.
     */
    private static final String KEY_PROTECT = "isProtected";
    public static final String TAG = "ProtectedAppProvider";

    private static final String METHOD_QUERY_APP = "queryProtectedApp";

    public static final Companion Companion = new Companion(null);
    /**
     * Bundle key of the package-name list returned by queryProtectedAppList.
     */
    private static final String KEY_LIST = "appList";
    private static final String METHOD_QUERY_LIST = "queryProtectedAppList";

    public boolean onCreate() {
        return false;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        return null;
    }

    public String getType(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        return null;
    }

    public Uri insert(Uri uri, ContentValues values) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        return null;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        return 0;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        return 0;
    }


    public Bundle call(String method, String arg, Bundle extras) {
        Intrinsics.checkNotNullParameter(method, "method");
        Bundle bundle = new Bundle();
        Context context = getContext();
        if (context == null) {
            return bundle;
        }
        Context permissionContext = getContext();
        Intrinsics.checkNotNull(permissionContext);
        // 0 is PackageManager.PERMISSION_GRANTED; any other result ends the call with an empty
        // bundle.
        if (permissionContext.checkCallingPermission(PERMISSION) != 0) {
            return bundle;
        }
        SecurePayLog.debugTagged(TAG, "go to method: " + method);
        List allAppList = AppListStorage.getProtectedAppList(getContext(), 0);
        // With an empty full list, both methods return an empty bundle, so queryProtectedApp then
        // gives no isProtected key at all rather than false.
        if (allAppList.isEmpty()) {
            SecurePayLog.errorTagged(TAG, "allAppList is empty");
            return bundle;
        }
        // Runs only while the flag is unset. After it is set, saved times and versions change only
        // through the loop below.
        if (!SharedPreferencesUtil.getBooleanOrFalse(getContext(), "boot_update")) {
            AppListUpdater.replaceCachedAppList(allAppList);
            AppListUpdater.refreshPackageTimes(getContext(), allAppList);
            SharedPreferencesUtil.putBoolean(getContext(), "boot_update", true);
        }
        if (Intrinsics.areEqual(method, METHOD_QUERY_LIST)) {
            ArrayList resultList = new ArrayList();
            Context storageContext = getContext();
            resultList.addAll(AppListStorage.getProtectedAppList(storageContext, 1));
            HashMap installedPackageMap = AppListStorage.getInstalledPackageMap(getContext());
            // Entries whose package is not installed are neither added nor have their times saved.
            // Entries already in the list stored under 1 stay even if their package is
            // uninstalled.
            for (PackageEntry packageEntry : (List<PackageEntry>) allAppList) {
                String packageName = packageEntry.getPackageName();
                PackageInfo packageInfo = (PackageInfo) installedPackageMap.get(packageName);
                if (packageInfo != null) {
                    long lastUpdateTime = packageInfo.lastUpdateTime;
                    long firstInstallTime = packageInfo.firstInstallTime;
                    long longVersionCode = packageInfo.getLongVersionCode();
                    // Updated after install to a version other than the saved one
                    boolean upgraded = lastUpdateTime != firstInstallTime
                            && longVersionCode != AppListUpdater.getVersionCode(storageContext, packageName);
                    // Changed since the saved update time, but not by a version upgrade
                    boolean changedWithoutUpgrade = lastUpdateTime != AppListUpdater.getUpdateTime(storageContext, packageName) && !upgraded;
                    // For example, take a user-changed package with saved time 100 and saved
                    // version 5 that now shows install time 50, update time 200 and version 6.
                    // upgraded is true, so changedWithoutUpgrade is false and the entry is not
                    // added. If the version were still 5, upgraded would be false,
                    // changedWithoutUpgrade true, and the entry would be added.
                    if (!AppConfigUtils.containsPackage(resultList, packageEntry.getPackageName())) {
                        if (!AppListUpdater.isUserChanged(storageContext, packageName)) {
                            resultList.add(packageEntry);
                        } else if (changedWithoutUpgrade) {
                            resultList.add(packageEntry);
                        }
                    }
                    // Saved for every installed entry, including skipped ones, so the next call
                    // compares against the values seen in this call.
                    AppListUpdater.saveUpdateTime(storageContext, packageName, lastUpdateTime);
                    AppListUpdater.saveVersionCode(storageContext, packageName, longVersionCode);
                }
            }
            AppListStorage.saveProtectedAppList(storageContext, resultList, 1);
            // The whole saved list is returned as package names, not only the entries added in
            // this call.
            bundle.putStringArrayList(KEY_LIST, AppConfigUtils.getDistinctPackages(resultList));
        } else if (Intrinsics.areEqual(method, METHOD_QUERY_APP)) {
            Intrinsics.checkNotNull(allAppList);
            // Membership is checked against the full list stored under 0, not the merged list.
            bundle.putBoolean(KEY_PROTECT, AppConfigUtils.containsPackage(allAppList, arg));
        }
        return bundle;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
