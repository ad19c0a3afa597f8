/*
 * Keeps a record of virus-flagged apps in shared preferences as one comma-separated string, where
 * each entry is package|description|fixState, and reads the current list from an external content
 * provider. getVirusAppList is the main path. It queries the provider under a timeout and, when a
 * list comes back, rebuilds the saved string from the installed apps in it. When the provider
 * yields null, it parses the saved string instead. buildVirusAppRecord is shared by both add
 * methods and drops old and uninstalled entries each time it writes.
 */
package com.oplus.securepay.category.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.oplus.securepay.SecurePayWork;
import com.oplus.securepay.util.SecurePayLog;
import com.oplus.securepay.util.SecurePayUtils;
import com.oplus.securepay.util.SharedPreferencesUtil;
import com.oplus.securepay.util.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import virus.VirusAppInfo;

public abstract class VirusAppManager {

    /**
     * Preference key of the saved record string; uninstallVirusApps also uses it as the key of its
     * intent extra.
     */
    private static final String KEY_VIRUS_APP = "virus_app";
    /**
     * Regex patterns for TextUtils.split: the comma separates entries, and the pipe separates the
     * fields inside one entry.
     */
    private static final String PATTERN_COMMA = "\\,";
    private static final String PATTERN_PIPE = "\\|";
    /**
     * Fix state given to a parsed entry that has no third field or whose third field is not a
     * number.
     */
    private static final int CONTAINS_STATUS_OTHER = -1;
    private static final int EMPTY_PHONE_MANAGE_VIRUS_LIST = 0;

    private static final Uri RISK_APP_URI = Uri.parse("content://com.oplus.phonemanager.RiskDataInternalProvider/RiskApps");

    /**
     * Table queried for the current infected apps; its rows carry pkg and description columns.
     */
    private static final Uri INFECT_APP_URI = Uri.parse("content://com.oplus.phonemanager.RiskDataInternalProvider/InfectedApps");

    /**
     * Stores an empty string rather than removing the key, so later reads see an empty record and
     * take their empty-input paths.
     */
    public static void clearVirusApps(Context context) {
        SharedPreferencesUtil.putString(context, KEY_VIRUS_APP, "");
    }

    /**
     * Rewrites the saved record without the given package, and also drops entries whose package is
     * no longer installed or that repeat an entry already kept.
     */
    public static void removeVirusApp(Context context, String appPackage) {
        String virusList = SharedPreferencesUtil.getString(context, KEY_VIRUS_APP);
        if (TextUtils.isEmpty(virusList)) {
            return;
        }

        // This is a plain substring test on the whole string. If it fails, the record is left
        // untouched, so other entries are pruned only when the package text appears somewhere in
        // the record.
        if (virusList.contains(appPackage)) {
            String[] valueList = TextUtils.split(virusList, PATTERN_COMMA);
            if (valueList.length > EMPTY_PHONE_MANAGE_VIRUS_LIST) {
                List<String> result = new ArrayList<>();
                for (String value : valueList) {
                    if (TextUtils.isEmpty(value)) {
                        continue;
                    }

                    String pkg;
                    // Only the text before the first pipe is the package; an entry without pipes
                    // is the package itself.
                    if (value.contains("|")) {
                        pkg = value.substring(0, value.indexOf("|"));
                    } else {
                        pkg = value;
                    }

                    if (!TextUtils.isEmpty(pkg)) {
                        if (pkg.equals(appPackage)) {
                            continue;
                        }
                        // Skips an entry that SecurePayUtils.containsItem finds among the entries
                        // already kept.
                        if (SecurePayUtils.containsItem(result, value)) {
                            continue;
                        }
                        if (SecurePayUtils.isPackageInstalled(context, pkg)) {
                            result.add(value);
                        }
                    }
                }

                if (!result.isEmpty()) {
                    StringBuilder builder = new StringBuilder();
                    for (String v : result) {
                        builder.append(v);
                        builder.append(",");
                    }
                    // Drops the trailing comma. The result list is non-empty here, so lastIndex is
                    // never negative. For example, kept entries a|x|1 and b|y|-1 become
                    // "a|x|1,b|y|-1".
                    int lastIndex = builder.length() - 1;
                    builder.setLength(lastIndex);

                    virusList = builder.toString();
                } else {
                    virusList = "";
                }
            }
            // Runs only inside the contains branch. If the split produced no items, the original
            // string is saved unchanged.
            SharedPreferencesUtil.putString(context, KEY_VIRUS_APP, virusList);
        }
    }

    /**
     * Returns null when the resolver gives no cursor or when an exception occurs before the list
     * exists. If an exception interrupts the row loop, it returns the rows read so far; otherwise
     * it returns one entry per row. The cursor is closed in finally on every path. The Range lint
     * warning is suppressed because getColumnIndex can return -1.
     */
    @SuppressLint("Range")
    @SuppressWarnings("unchecked")
    public static List<VirusAppInfo> queryPhoneManageVirusApps(Context context) {
        Cursor cursor = null;
        List<VirusAppInfo> virusInfoList = null;
        try {
            String columnPkg = "pkg";
            String columnDesc = "description";
            final String[] projection = {columnPkg, columnDesc};

            String selection = null;
            String[] selectionArgs = null;
            String sortOrder = null; // 可选的排序方式

            // 执行查询
            cursor = context.getContentResolver().query(INFECT_APP_URI, projection, selection, selectionArgs, sortOrder);
            if (cursor == null) {
                SecurePayLog.error("phone manage failed to get the virus list!");
                return null;
            }

            // 遍历查询结果并处理
            virusInfoList = new ArrayList<>();
            while (cursor.moveToNext()) {
                String appPackage = cursor.getString(cursor.getColumnIndex(columnPkg));
                String desc = cursor.getString(cursor.getColumnIndex(columnDesc));

                VirusAppInfo virusAppInfo = new VirusAppInfo();
                virusAppInfo.setPackageName(appPackage);
                // Element 0 of the returned array is read as the icon and element 1 as the label;
                // each comes from its own call with a different boolean argument.
                virusAppInfo.setIcon((Drawable) SecurePayUtils.getAppIconAndLabel(context, appPackage, true)[0]);
                virusAppInfo.setLabel((String) SecurePayUtils.getAppIconAndLabel(context, appPackage, false)[1]);
                virusAppInfo.setDescription(desc);

                virusInfoList.add(virusAppInfo);
            }
        } catch (Exception e) {
            SecurePayLog.error("getPhoneManageVirusAppList Exception=" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (virusInfoList != null) {
            SecurePayLog.debug("virusInfoList.size = " + virusInfoList.size());
        } else {
            SecurePayLog.debug("virusInfoList is null");
        }

        return virusInfoList;
    }

    /**
     * Reached only through loadPhoneManageVirusApps, which getVirusAppList runs on the thread
     * pool.
     */
    private static List<VirusAppInfo> getPhoneManageVirusApps(Context context) {
        return queryPhoneManageVirusApps(context);
    }


    /**
     * 将病毒应用信息转换为要保存到SP文件中的字符串
     *
     * @param context context
     * @param appName 病毒应用包名
     * @param virusName 病毒描述名称
     */
    private static String buildVirusAppRecord(Context context, String appName, String virusName, int fixState) {
        // 病毒应用包名|病毒名称|修复状态,
        String value = "";
        // The provider may give no description; it is then stored empty. The new record goes
        // last, after the kept entries.
        value += appName + "|" + (virusName == null ? "" : virusName.trim()) + "|" + fixState;
        // Existing entries are kept only when their package differs from appName and is still
        // installed, so adding a package replaces its old entry instead of duplicating it.
        String infectApp = SharedPreferencesUtil.getString(context, KEY_VIRUS_APP);
        if (!TextUtils.isEmpty(infectApp)) {
            List<String> result = null;
            String[] valueList = TextUtils.split(infectApp, PATTERN_COMMA);
            for (String str : valueList) {
                if (TextUtils.isEmpty(str)) {
                    continue;
                }

                String pkg;
                if (str.contains("|")) {
                    pkg = str.substring(0, str.indexOf("|"));
                } else {
                    pkg = str;
                }

                if (!TextUtils.isEmpty(pkg)) {
                    if (pkg.equals(appName)) {
                        continue;
                    }
                    if (!SecurePayUtils.isPackageInstalled(context, pkg)) {
                        continue;
                    }
                    // result stays null when no entry survives; the new record is then returned on
                    // its own.
                    if (result == null) {
                        result = new ArrayList<>();
                    }
                    result.add(str);
                }
            }

            if (result != null) {
                StringBuilder builder = new StringBuilder();
                for (String r : result) {
                    builder.append(r);
                    builder.append(",");
                }
                // For example, with saved "a|x|1,b|y|-1", b uninstalled, and appName c with
                // description v and state 2, the result is "a|x|1,c|v|2".
                builder.append(value);
                value = builder.toString();
            }

        }
        return value;
    }

    /**
     * When the provider returns a non-null list, this clears the saved record, removes uninstalled
     * packages from that list, and saves each remaining app, so the record then mirrors the
     * returned list. A null result, including the null default used when the timed call gives no
     * result, falls back to parsing the saved record.
     */
    @SuppressWarnings("unchecked")
    public static List<VirusAppInfo> getVirusAppList(Context context) {

        List<VirusAppInfo> phoneManageVirusList = ThreadPoolUtil.executeWithTimeoutAndDefault(
                () -> loadPhoneManageVirusApps(context), null, 10000);
        if (phoneManageVirusList != null) {
            // Clearing first matters because each addVirusAppInfo call merges into the saved
            // string; without it, old entries for apps that are still installed would survive.
            clearVirusApps(context);
            Iterator<VirusAppInfo> iterator = phoneManageVirusList.iterator();
            while (iterator.hasNext()) {
                VirusAppInfo virusApp = iterator.next();
                if (!SecurePayUtils.isPackageInstalled(context, virusApp.getPackageName())) {
                    // The removal goes through the iterator, so the caller receives only installed
                    // apps.
                    iterator.remove();
                    continue;
                }
                // Each call reads, filters and rewrites the whole preference string, so n apps
                // cost n rewrites.
                addVirusAppInfo(context, virusApp);
            }
            return phoneManageVirusList;
        }

        String virusList = SharedPreferencesUtil.getString(context, KEY_VIRUS_APP);
        // With no provider data and no saved record, the caller gets an empty, non-null list.
        if (TextUtils.isEmpty(virusList)) {
            return new ArrayList<>();
        }

        List<VirusAppInfo> result = new ArrayList<>();
        String[] valueList = TextUtils.split(virusList, PATTERN_COMMA);
        for (String value : valueList) {
            if (TextUtils.isEmpty(value)) {
                continue;
            }

            String pkg;
            String specimenName = "";
            int fixState = CONTAINS_STATUS_OTHER;
            // For example, "p|d|1" gives package p, description d and state 1, while "p" alone
            // gets an empty description and state -1.
            if (value.contains("|")) {
                String[] item = TextUtils.split(value, PATTERN_PIPE);
                pkg = item.length > 0 ? item[0] : "";
                specimenName = item.length > 1 ? item[1] : "";
                try {
                    fixState = item.length > 2 ? Integer.parseInt(item[2]) : CONTAINS_STATUS_OTHER;
                } catch (NumberFormatException e) {
                    SecurePayLog.error("getVirusApp Exception=" + e);
                }
            } else {
                pkg = value;
            }

            // Saved packages that are no longer installed are skipped here, but the saved string
            // is not rewritten.
            if (!TextUtils.isEmpty(pkg) && SecurePayUtils.isPackageInstalled(context, pkg)) {
                VirusAppInfo virusAppInfo = new VirusAppInfo();
                virusAppInfo.setPackageName(pkg);
                virusAppInfo.setIcon((Drawable) SecurePayUtils.getAppIconAndLabel(context, pkg, true)[0]);
                virusAppInfo.setLabel((String) SecurePayUtils.getAppIconAndLabel(context, pkg, false)[1]);
                virusAppInfo.setDescription(specimenName);
                virusAppInfo.setFixState(fixState);
                result.add(virusAppInfo);
            }
        }

        return result;
    }


    /**
     * 从手机管家查询病毒应用列表
     *
     * @return 病毒应用列表，查询失败时为null
     */
    private static List<VirusAppInfo> loadPhoneManageVirusApps(Context context) {
        return getPhoneManageVirusApps(context);
    }


    /**
     * 将病毒应用信息转换为字符串保存到SP文件中
     *
     * @param context 应用上下文
     * @param appName 病毒应用包名
     * @param virusName 病毒描述名称
     */
    public static void addVirusApp(Context context, String appName, String virusName) {
        // -1 equals CONTAINS_STATUS_OTHER, the state used when none is known.
        String value = buildVirusAppRecord(context, appName, virusName, -1);
        SharedPreferencesUtil.putString(context, KEY_VIRUS_APP, value);
    }

    /**
     * 将病毒应用信息转换为字符串保存到SP文件中
     *
     * @param context 应用上下文
     * @param virusAppInfo 病毒应用信息
     */
    public static void addVirusAppInfo(Context context, VirusAppInfo virusAppInfo) {
        // Unlike addVirusApp, this stores the app's own fix state rather than -1.
        String value = buildVirusAppRecord(context, virusAppInfo.getPackageName(), virusAppInfo.getDescription(), virusAppInfo.getFixState());
        SharedPreferencesUtil.putString(context, KEY_VIRUS_APP, value);
    }


    /**
     * 判断已保存的病毒应用记录中是否包含该应用
     *
     * @param appName 病毒应用包名
     */
    public static boolean containsVirusApp(Context context, String appName) {
        String virusList = SharedPreferencesUtil.getString(context, KEY_VIRUS_APP);
        // Matches against the raw saved string rather than parsed package fields; an empty or
        // unset record gives false.
        return !TextUtils.isEmpty(virusList) && virusList.contains(appName);
    }

    /**
     * 通过SecurePayWork卸载病毒应用
     *
     * @param context 应用上下文
     * @param appPackageList to be uninstalled app list.
     */
    public static void uninstallVirusApps(Context context, String... appPackageList) {
        // The packages are sent as a String array extra under the record key, with the uninstall
        // action, as work for SecurePayWork.
        Intent intent = new Intent(context, SecurePayWork.class);
        intent.setAction("app.intent.action.UNINSTALL_APP");
        intent.putExtra(KEY_VIRUS_APP, appPackageList);
        SecurePayWork.enqueueWorkRequest(intent, context);
    }
}
