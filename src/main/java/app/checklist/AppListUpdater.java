/*
 * Keeps the enabled protected-app list (type 1) in step with the configured list (type 0) and with
 * the packages actually installed. It uses AppListStorage for the XML files and per-package
 * SharedPreferences keys for last update time, version code, a user-changed flag and a shield
 * state. initAppLists runs first-time setup in order: the type 0 file is seeded from an asset when
 * empty, then the enabled list is built from it. The app_list_init flag is set once the enabled
 * list is non-empty. The add and remove helpers read type 1, change it and save it back, and some
 * of them also push the result into SecurePayConfigStore.INSTANCE.
 */
package app.checklist;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.oplus.securepay.util.SecurePayLog;
import com.oplus.securepay.util.SecurePayUtils;
import com.oplus.securepay.util.SharedPreferencesUtil;
import com.oplus.securepay.util.ThreadPoolUtil;
import com.oplus.securepay.util.AppConfigUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import model.PackageEntry;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class AppListUpdater {
    /**
     * For each entry whose package is installed, records its current lastUpdateTime and version
     * code under the same keys that syncPackageState later compares against. Uninstalled entries
     * are skipped, and the list must hold PackageEntry objects.
     */
    public static void refreshPackageTimes (Context context, List enabledList) {
        HashMap installedPackageMap = AppListStorage.getInstalledPackageMap(context);
        for (Object obj : enabledList) {
            PackageInfo packageInfo = (PackageInfo) installedPackageMap.get(
                    ((PackageEntry) obj).getPackageName()
            );
            if (!(packageInfo == null)) {
                saveUpdateTime(context, ((PackageEntry) obj).getPackageName(), packageInfo.lastUpdateTime);
                saveVersionCode(context, ((PackageEntry) obj).getPackageName(), packageInfo.getLongVersionCode());
            }
        }
    }

    /**
     * Delegates to AppListStorage, which writes nothing for a null or empty list.
     */
    public static void saveCheckItems (Context context, List checkItemList) {
        AppListStorage.saveCheckItemList(context, checkItemList);

    }

    /** 缓存已启用的应用列表
     * */
    public static void cacheAppList (List enabledList) {
        // Pushes the enabled list into the shared config store; the protected list goes through
        // setProtectedList below and initProtectedList in cacheAllApps.
        SecurePayConfigStore.INSTANCE.setEnabledList(enabledList);
    }

    public static void replaceCachedAppList (List protectAppList) {
        SecurePayConfigStore.INSTANCE.setProtectedList(protectAppList);
    }


// 辅助方法，用于复制初始化文件
    private static void copyInitFileFromAssets (Context context) {
        String fileName =
                (SecurePayUtils.isFeatureSupported(context) ? "protect_app_init_exp.xml" :
                        "protect_app_init.xml");
        InputStream inputStream = null;

        try {
            inputStream = context.getAssets().open(fileName);
        } catch (IOException e) {
            SecurePayLog.errorTagged("ListUpdateDelegate", e.getMessage());
        }

        if (inputStream == null) {
            SecurePayLog.debugTagged("ListUpdateDelegate",
                    "fail to write protect app init file");
        } else {
            writeConfigFile(context, inputStream);
        }
    }

/**
 * 将初始化文件写入配置文件
 */
    private static void writeConfigFile (Context context, InputStream inputStream) {
        // Copies the asset byte for byte into stream 0 in 8192-byte chunks. try-with-resources
        // closes the output stream and skips a null one, and the finally block closes the input
        // stream even on the early return for a null output.
        try (OutputStream outputStream = new DelegatingSettingStream().openOutput(context, 0)) {
            if (outputStream == null) {
                SecurePayLog.warning("ListUpdateDelegate",
                        "writeConfig failed. outputStream is null");
                return;
            }
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } catch (IOException e) {
            SecurePayLog.errorTagged("ListUpdateDelegate",
                    e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    SecurePayLog.errorTagged("ListUpdateDelegate",
                            e.getMessage());
                }
            }
        }
    }

    /** 当用户改变应用保护状态后进行标记，并跳过更新逻辑
     *
     * */
    public static void setUserChangedState (Context context, String pkg) {
        // Sets the user_change_ flag that isUserChanged reads. This class only ever sets it to
        // true, so once set, syncPackageState re-enables the package only when its update looks
        // changed.
        if (context == null) {
            SecurePayLog.warning("ListUpdateDelegate",
                    "appProtectStateChangedByUser, context is null.");
            return;
        }
        SharedPreferencesUtil.putBoolean(context,
                "user_change_" + pkg
                , true);
    }

    /**
     * Calls syncPackageState once per distinct package of the type 0 list; that call appends to
     * enabledList in place. The list is then saved as type 1, where duplicates are removed on
     * save, and pushed to the config store. Returns the same list object the caller passed.
     */
    private static List syncPackageStates (Context context, List allAppList, List enabledList) {
        HashMap installedPackageMap = AppListStorage.getInstalledPackageMap(context);
        AppConfigUtils.getDistinctPackages(allAppList)
                .forEach(pkg -> syncPackageState(installedPackageMap, context, enabledList, (String) pkg));
        AppListStorage.saveProtectedAppList(context, enabledList, 1);
        cacheAppList(enabledList);
        return enabledList;
    }

    public static void cacheAllApps (List allApps) {
        SecurePayConfigStore.INSTANCE.initProtectedList(allApps);
    }

    /**
     * First-time setup keeps running on each call until app_list_init has been set.
     */
    public static void initAppListIfNeeded (Context context) {
        if (!SharedPreferencesUtil.getBooleanOrFalse(context, "app_list_init")) {
            initAppLists(context);
        }
    }

    /**
     * Removes each given entry, matched by equals, from the stored enabled list and saves the
     * result. An empty enabled list leaves the file untouched. The config store is not updated
     * here.
     */
    public static void removeProtectedApps (Context context, List removeList) {
        if (!(removeList == null) && !removeList.isEmpty()) {
            List list = AppListStorage.getProtectedAppList(context, 1);
            if (list.isEmpty()) {
                return;
            }
            for (Object obj : removeList) {
                list.remove(obj);
            }
            AppListStorage.saveProtectedAppList(context, list, 1);
        }
    }

    /**
     * Saves the enabled list as AppConfigUtils.excludePackage returns it for pkg and pushes it to
     * the config store. Nothing happens if the enabled list is empty.
     */
    public static void removeProtectedApp (Context context, String pkg) {
        List checkList = AppListStorage.getProtectedAppList(context, 1);
        if (checkList.isEmpty()) {
            return;
        }
        List filteredList = AppConfigUtils.excludePackage(checkList, pkg);
        AppListStorage.saveProtectedAppList(context, filteredList, 1);
        cacheAppList(filteredList);
    }

    /**
     * 当前设备已安装，且用户未变更过应用保护状态的应用
     * */
    public static void addProtectedApps (Context context, List addList) {
        // Candidates that pass the filter are merged into the stored enabled list by package name,
        // so one already present is not added twice. Returns without saving when no candidate
        // passes.
        if (!(addList == null) && !addList.isEmpty()) {
            List newList = new ArrayList();
            for (Object obj : addList) {
                PackageEntry packageEntry = (PackageEntry) obj;
                if (SecurePayUtils.isPackageInstalled(context, packageEntry.getPackageName()) &&
                        !isUserChanged(context, packageEntry.getPackageName())
                ) {
                    newList.add(packageEntry);
                }
            }
            if (newList.isEmpty()) {
                return;
            }

            List enabledAppList = AppListStorage.getProtectedAppList(context, 1);
            for (Object obj : newList) {
                if (!AppConfigUtils.containsPackage(enabledAppList, ((PackageEntry) obj).getPackageName())) {
                    enabledAppList.add(obj);
                }
            }
            AppListStorage.saveProtectedAppList(context, enabledAppList, 1);
        }
    }

    public static void addProtectedApp (Context context, String packageName) {
        // Uninstalled packages are ignored. An entry with a null activity is added only when the
        // name is absent, but the list is saved and pushed to the config store in both cases.
        if (!SecurePayUtils.isPackageInstalled(context, packageName)) {
            return;
        }
        List protectList = AppListStorage.getProtectedAppList(context, 1);
        if (!AppConfigUtils.containsPackage(protectList, packageName)) {
            protectList.add(new PackageEntry(packageName, null));
        }
        AppListStorage.saveProtectedAppList(context, protectList, 1);
        cacheAppList(protectList);
    }

    public static long getUpdateTime (Context context, String pkg) {
        return SharedPreferencesUtil.getLong(context,
                "update_time_" + pkg);
    }

    public static long getVersionCode (Context context, String pkg) {
        return SharedPreferencesUtil.getLong(context,
                "version_code_" + pkg);
    }

    /**
     * Reads the bundled asset, not the stored file. nextTag moves to the root element, then every
     * tag named item (compared ignoring case) that has a non-empty pkg becomes an entry. A read or
     * parse error returns the entries found before it.
     */
    public static List readInitAppList (Context context) {
        List appList = new ArrayList();
        XmlPullParser xmlParser = null;
        InputStream inputStream = null;
        String fileName =
                (SecurePayUtils.isFeatureSupported(context) ? "protect_app_init_exp.xml" :
                        "protect_app_init.xml");
        try {
            inputStream = context.getAssets().open(fileName);
            xmlParser = XmlPullParserFactory.newInstance().newPullParser();
            xmlParser.setInput(new InputStreamReader(inputStream,
                    StandardCharsets.UTF_8));
            xmlParser.nextTag();
            int eventType;
            do {
                eventType = xmlParser.next();
                if (eventType == XmlPullParser.START_TAG && "item".equalsIgnoreCase(xmlParser.getName())) {
                    String packageName = xmlParser.getAttributeValue(null, "pkg");
                    String activity = xmlParser.getAttributeValue(null, "activity");
                    if (!TextUtils.isEmpty(packageName)) {
                        appList.add(new PackageEntry(packageName, activity));
                    }
                }
            } while (eventType != XmlPullParser.END_DOCUMENT);
        } catch (Exception e) {
            SecurePayLog.errorTagged("ListUpdateDelegate", e.getMessage());
        } finally {
            try {
                // Closes the parser if it is Closeable; otherwise closes the asset stream
                // directly.
                if (xmlParser instanceof Closeable) {
                    ((Closeable) xmlParser).close();
                } else if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e2) {
                SecurePayLog.errorTagged("ListUpdateDelegate", e2.getMessage());
            }
        }
        return appList;
    }

    /**
     * 读取应用的屏蔽状态，不存在时返回默认值
     * */
    public static boolean getShieldState (Context context, String packageName, boolean enabledByDefault) {
        // A null context gives false, whatever enabledByDefault is.
        if (context == null) {
            SecurePayLog.warning("ListUpdateDelegate",
                    "getShieldState, context is null.");
            return false;
        }
        return SharedPreferencesUtil.getBoolean(context,
                "Shield_state_change_" + packageName, enabledByDefault);
    }

    private static void initAllAppFile (Context context) {
        // Seeds stream 0 from the asset only when the stored type 0 list is empty, so this path
        // does not overwrite an existing configuration.
        if (AppListStorage.hasProtectedApps(context, 0)) {
            SecurePayLog.debugTagged("ListUpdateDelegate",
                    "initAllProtectAppFile has init");
        } else {
            copyInitFileFromAssets(context);
        }
    }

    private static void initEnabledAppFile (Context context) {
        // Skips when the enabled list already has entries or the init flag is set.
        if (AppListStorage.hasProtectedApps(context, 1) ||
                SharedPreferencesUtil.getBooleanOrFalse(context, "app_list_init")
        ) {
            SecurePayLog.debugTagged("ListUpdateDelegate",
                    "initEnabledProtectAppFile has init");
            return;
        }
        SecurePayLog.debugTagged("ListUpdateDelegate",
                "initEnabledProtectAppFile begin");
        SecurePayUtils.refreshRVersionCheck(context);
        // First pass is the normal sync, which enables packages according to syncPackageState and
        // saves them as type 1. If that leaves entries, the flag is set and setup ends.
        syncAppStatesAsync(context,
                AppListStorage.getProtectedAppList(context, 0),
                AppListStorage.getProtectedAppList(context, 1));
        if (AppListStorage.hasProtectedApps(context, 1)) {
            SharedPreferencesUtil.putBoolean(context, "app_list_init", true);
            return;
        }

        // Fallback: every distinct package from the type 0 list that is installed becomes an
        // enabled entry with no activity. When none is installed, newList stays null, nothing is
        // saved and the flag stays unset, so the next initAppListIfNeeded call tries again.
        List list = AppConfigUtils.getDistinctPackages(
                AppListStorage.getProtectedAppList(context, 0));
        List newList = null;
        if (!list.isEmpty()) {
            SecurePayLog.debugTagged("ListUpdateDelegate",
                    "allAppList " + list.size());
            for (Object obj: list) {
                if (SecurePayUtils.isPackageInstalled(context, (String)obj)) {
                    if (newList == null) {
                        newList = new ArrayList();
                    }
                    newList.add(new PackageEntry((String)obj, null));
                }
            }
        }
        if (!(newList == null)) {
            AppListStorage.saveProtectedAppList(context, newList, 1);
            cacheAppList(newList);
            SecurePayLog.debugTagged("ListUpdateDelegate",
                    "enabledList " + newList.size());
            SharedPreferencesUtil.putBoolean(context, "app_list_init", true);
            broadcastAppListChanged(context);
        }
    }

    /**
     * Order matters: the enabled list is built from the type 0 list, so that file must be seeded
     * first.
     */
    public static void initAppLists(Context context) {
        initAllAppFile(context);
        initEnabledAppFile(context);
    }

    /** 返回当前用户是否改变过应用保护状态
     * */
    public static boolean isUserChanged (Context context, String packageName) {
        // A null context gives false, so the package is treated as not changed by the user.
        if (context == null) {
            SecurePayLog.warning("ListUpdateDelegate",
                    "isAppProtectStateChangedByUser, context is null.");
            return false;
        }
        return SharedPreferencesUtil.getBooleanOrFalse(context,
                "user_change_" + packageName);
    }

    private static void syncPackageState (HashMap installedPackageMap, Context context,
                    List enabledList, String pkg) {
        // Packages that aren't installed are skipped and get no stored times.
        PackageInfo packageInfo = (PackageInfo) installedPackageMap.get(pkg);
        if (packageInfo == null) {
            return;
        }
        long lastUpdateTime = packageInfo.lastUpdateTime;
        long longVersionCode = packageInfo.getLongVersionCode();
        // Example: stored update time 100 and version 5; installed lastUpdateTime 200,
        // firstInstallTime 50, version 5. isInstall is true because the version matches, and
        // isChanged is true because 200 differs from 100, so the package is enabled even if the
        // user changed it. With installed version 6 instead, isInstall and isChanged are both
        // false, and the package is enabled only if the user never changed it.
        boolean isInstall =  lastUpdateTime == packageInfo.firstInstallTime
                || longVersionCode == getVersionCode(context, pkg);
        boolean isChanged = lastUpdateTime != getUpdateTime(context, pkg) && isInstall;

        if (!AppConfigUtils.containsPackage(enabledList, pkg)) {
            // 用户未改变过保护状态，或更新时间与记录不同时，加入启用列表
            if (!isUserChanged(context, pkg)
                || isChanged
            ) {
                enabledList.add(new PackageEntry(pkg, null));
            }

        }
        // Stored for every installed package, so the next sync compares against these current
        // values.
        saveUpdateTime(context, pkg, lastUpdateTime);
        saveVersionCode(context, pkg, longVersionCode);
    }

    /** 此时context是 全局context
     * */
    private static List syncAppStates (Context context, List allAppList, List enabledList) {
        return syncPackageStates(context, allAppList, enabledList);
    }

    public static boolean protectIfListed (Context context, String pkg) {
        List protectedList = AppListStorage.getProtectedAppList(context, 0);
        // Returns true whenever pkg appears in the type 0 list, even if addProtectedApp then skips
        // it for not being installed.
        protectedList = AppConfigUtils.filterByPackage(protectedList, pkg);
        if (!(protectedList == null) && !protectedList.isEmpty()) {
            addProtectedApp(context, pkg);
            return true;
        }
        return false;
    }

    /** 在线程池中同步应用状态并返回结果
     *
     * */
    public static List syncAppStatesAsync (Context context, List allAppList, List enabledList) {
        // 使用 ApplicationContext 而非当前上下文
        Context appContext = context.getApplicationContext();
        // Runs the sync through ThreadPoolUtil.executeWithTimeout and returns its result cast to
        // List.
        return (List) ThreadPoolUtil.executeWithTimeout(
                () -> syncAppStates(appContext, allAppList, enabledList));
    }

    /**
     * These keys pair with getUpdateTime and getVersionCode, which feed the comparison in
     * syncPackageState.
     */
    public static void saveUpdateTime (Context context, String pkg, long lastUpdateTime) {
        SharedPreferencesUtil.putLong(context,
                "update_time_" + pkg,
                lastUpdateTime);
    }

    public static void saveVersionCode (Context context, String pkg, long versionCode) {
        SharedPreferencesUtil.putLong(context,
                "version_code_" + pkg,
                versionCode);
    }

    /**
     * 保存应用的屏蔽状态
     * */
    public static void saveShieldState (Context context, String packageName, boolean enabled) {
        // With a null context nothing is stored.
        if (context == null) {
            SecurePayLog.warning("ListUpdateDelegate",
                    "saveShieldState, context is null.");
        } else {
            SharedPreferencesUtil.putBoolean(context,
                    "Shield_state_change_" + packageName,
                    enabled);
        }
    }

    private static void broadcastAppListChanged (Context context) {
        // Sent through LocalBroadcastManager, so only receivers registered with it in this process
        // get it.
        Intent intent = new Intent();
        intent.setAction("oplus.intent.action.APP_LIST_CHANGED");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
