/*
 * Processes virus-scan results and boot events in the background. enqueueWorkRequest, called from
 * the receiver, queues boot actions directly. For other actions it writes the virus lists to a
 * private JSON file on a pool thread and queues work that names only that file. When WorkManager
 * runs the worker, doWork checks the platform app, then handleWork reads and deletes the file. It
 * then updates the stored virus app list and broadcasts the change, uninstalls packages, or
 * initialises the protected app lists once after boot.
 */
package com.oplus.securepay;

import app.checklist.AppListStorage;
import app.checklist.AppListUpdater;
import app.securepay.check.SecurePayActions;
import app.securepay.main.ResourceIds;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.OplusPackageManager;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.oplus.securepay.bean.VirusData;
import com.oplus.securepay.category.app.VirusAppManager;
import com.oplus.securepay.util.AppConfigUtils;
import com.oplus.securepay.util.SecurePayIntents;
import com.oplus.securepay.util.SecurePayLog;
import com.oplus.securepay.util.SecurePayUtils;
import com.oplus.securepay.util.SharedPreferencesUtil;
import com.oplus.securepay.util.ThreadPoolUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SecurePayWork extends Worker {
    /**
     * Field initializers run after super(context, workerParams), so the worker's application
     * context is already set here. packageManager is built from it and is used only on the
     * uninstall path.
     */
    private final Context appContext = getApplicationContext();
    private OplusPackageManager packageManager = new OplusPackageManager(this.appContext);

    public SecurePayWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        // doWork always reports success because checkAppPlatform catches every exception, so a
        // failed run is logged and never retried by WorkManager.
        checkAppPlatform();
        return Result.success();
    }

    private void checkAppPlatform() {
        final ApplicationInfo appInfo;
        try {
            // The platform package is looked up first. A missing entry only logs a warning, and a
            // disabled system app gets a force-enable notification, but in both cases the queued
            // action still runs.
            appInfo = SecurePayUtils.getApplicationInfo2(getApplicationContext(), "com.oplus.appplatform");
            if (appInfo == null) {
                SecurePayLog.warning("SecurePayWork", "get application info is null");
            } else if (SecurePayUtils.isDisabledSystemApp(appInfo)) {
                SecurePayUtils.showForceEnableNotification(getApplicationContext(), appInfo, getApplicationContext().getString(ResourceIds.forceEnableMessage));
            }
            handleWork();
        } catch (Exception e) {
            SecurePayLog.errorTagged("SecurePayWork", "SecurePayWork exception: " + e.getMessage());
        }
    }

    private void handleWork() {
        // The action picks the branch: virus lists, an uninstall request, or boot-completed list
        // setup. Any other action does nothing.
        String action = getInputData().getString("action");
        SecurePayLog.debugTagged("SecurePayWork", "SecurePayWork, handleWork, action = " + action);
        if (TextUtils.equals(action, "com.oppo.safe.action.VIRUS_FOUND")) {
            int type = getInputData().getInt("type", -1);
            String dataFilePath = getInputData().getString("data_file_path");

            String[] pkgArray;
            String[] detailArray;
            // Normal path: enqueueWorkRequest stores the lists in a private file and passes only
            // its name, since WorkManager input Data is size-limited.
            if (dataFilePath != null && !dataFilePath.isEmpty()) {
                SecurePayLog.debugTagged("SecurePayWork", "handleWork, loading data from file: " + dataFilePath);
                String[][] result = loadVirusDataFromFile(appContext, dataFilePath);
                // loadVirusDataFromFile already deletes the file when its content is empty,
                // unparsable or unreadable, so returning here leaves nothing behind.
                if (result == null) {
                    SecurePayLog.errorTagged("SecurePayWork", "handleWork, failed to load data from file: " + dataFilePath);
                    return;
                }
                String[] packageNames = result[0];
                pkgArray = result[1];
                detailArray = result[2];

                // The file is deleted once its arrays are in memory, so a loaded file is not kept
                // after this run.
                deleteVirusDataFile(appContext, dataFilePath);
            } else {
                SecurePayLog.warning("SecurePayWork", "handleWork, no data file path, trying to read from Data (legacy mode)");
                // Fallback for requests whose input Data carries the arrays directly. Missing
                // lists become empty arrays, so the dispatch below can read their lengths.
                String[] virusApp = getInputData().getStringArray("virus_app");

                pkgArray = getInputData().getStringArray("package_list");
                if (pkgArray == null) {
                    pkgArray = new String[0];
                }

                String[] detailList = getInputData().getStringArray("detail_list");
                detailArray = (detailList != null) ? detailList : new String[0];
            }

            SecurePayLog.debugTagged("SecurePayWork", "ACTION_VIRUS_FOUND, type=" + type + ", pkgArray.length=" + (pkgArray != null ? pkgArray.length : 0) + ", detailArray.length=" + (detailArray != null ? detailArray.length : 0));
            // Type -1 is the default when the input has no type; such work changes nothing and
            // sends no broadcast.
            if (type == -1) {
                return;
            }
            dispatchVirusAction(type, pkgArray, detailArray);
        } else if ("app.intent.action.UNINSTALL_APP".equals(action)) {
            // enqueueWorkRequest keeps virus_app in the data file; the input data only names it.
            String dataFilePath = getInputData().getString("data_file_path");
            // The file, if any, is read and removed before uninstalling. When it cannot be loaded,
            // the package names fall back to the virus_app array in the input data.
            String[][] result = loadVirusDataFromFile(appContext, dataFilePath);
            deleteVirusDataFile(appContext, dataFilePath);
            String[] unsafeApp = result != null ? result[0] : getInputData().getStringArray("virus_app");
            if (unsafeApp != null && unsafeApp.length > 0) {
                try {
                    // keeps the RemoteException handler valid for the compiler
                    if (false) {
                        throw (RemoteException) null;
                    }
                    // Each package is removed through one of three routes, chosen by the platform
                    // checks in SecurePayUtils.
                    for (String pkgName : unsafeApp) {
                        if (SecurePayUtils.isSdk34Supported()) {
                            SecurePayUtils.deletePackage(packageManager, pkgName, null);
                        } else if (SecurePayUtils.isAndroid14Plus()) {
                            SecurePayUtils.invokeSafely(pkgName, null);
                        } else {
                            SecurePayUtils.connectService(appContext, pkgName, null);
                        }
                    }
                } catch (RemoteException e) {
                    SecurePayLog.errorTagged("SecurePayWork", "RemoteException :" + e.getMessage());
                } catch (IllegalArgumentException e2) {
                    // An IllegalArgumentException ends the loop, so packages after the failing one
                    // are not uninstalled in this run.
                    SecurePayLog.errorTagged("SecurePayWork", "virus app uninstall failed," + Arrays.toString(unsafeApp));
                }
            }
        } else if (SecurePayActions.isBootCompletedAction(action)) {
            // Boot handling initialises the app lists every time. It replaces the cached list and
            // refreshes package times only once, guarded by the boot_update flag that is set
            // afterwards.
            AppListUpdater.initAppLists(appContext);
            if (!SharedPreferencesUtil.getBooleanOrFalse(appContext, "boot_update")) {
                List userAppList = AppListStorage.getProtectedAppList(getApplicationContext(), 0);
                AppListUpdater.replaceCachedAppList(userAppList);
                AppListUpdater.refreshPackageTimes(appContext, userAppList);
                SharedPreferencesUtil.putBoolean(appContext, "boot_update", true);
            }
        }
    }

    /**
     * Type 1 adds packages, 2 removes each listed package, 3 clears all, and 4 clears then adds,
     * so the stored set becomes just the allowed part of pkgList. Any other type changes nothing.
     * The broadcast is sent for every type, so listeners are told about every dispatch.
     */
    private void dispatchVirusAction(int type, String[] pkgList, String[] detailList) {
        switch (type) {
            case 1:
                addVirusApps(pkgList, detailList);
                break;
            case 2:
                if (!isArrayEmpty(pkgList)) {
                    for (String pkg : pkgList) {
                        VirusAppManager.removeVirusApp(appContext, pkg);
                    }
                    break;
                }
                break;
            case 3:
                VirusAppManager.clearVirusApps(appContext);
                break;
            case 4:
                VirusAppManager.clearVirusApps(appContext);
                addVirusApps(pkgList, detailList);
                break;
        }
        // Receivers get the raw type and arrays, not the filtered result of addVirusApps.
        Intent intent = new Intent("unpdate_malicious_app");
        intent.putExtra("type", type);
        intent.putExtra("package_list", pkgList);
        intent.putExtra("detail_list", detailList);
        appContext.sendBroadcast(intent);
    }

    /**
     * Adds each package with its matching detail unless it is in the protected app list or is a
     * system app. For example, pkgList [a, b] with a protected gives one added entry, for b.
     */
    private void addVirusApps(String[] pkgList, String[] detailList) {
        if (isArrayEmpty(pkgList)) {
            return;
        }
        ArrayList protectedApps = AppConfigUtils.getDistinctPackages(AppListStorage.getProtectedAppList(appContext, 0));
        for (int i = 0; i < pkgList.length; i++) {
            String pkg = pkgList[i];
            String detail = getDetailOrEmpty(detailList, i);
            if (!SecurePayUtils.containsItem(protectedApps, pkg) && !SecurePayUtils.isSystemApp(appContext, pkg)) {
                VirusAppManager.addVirusApp(appContext, pkg, detail);
            } else {
                SecurePayLog.debugTagged("SecurePayWork", "addVirusApps, skip pkgName=" + pkg);
            }
        }
    }

    /**
     * This is only a length check. The arrays that reach it from handleWork are never null,
     * because missing lists were already replaced with empty arrays.
     */
    private static boolean isArrayEmpty(String[] arr) {
        return arr.length <= 0;
    }

    /**
     * Pairs details by index. With detailList [x] and pkgList [a, b], a gets x and b gets an empty
     * string, and every package gets an empty string when detailList is empty.
     */
    private static String getDetailOrEmpty(String[] detailList, int index) {
        return isArrayEmpty(detailList) ? "" : detailList.length > index ? detailList[index] : "";
    }

    /**
     * Entry point from the receiver. Boot-completed actions are queued at once with only type and
     * action. Every other action reads virus_app, package_list and detail_list from the intent and
     * hands them to a pool thread, which writes them to a file before any work is queued.
     */
    public static void enqueueWorkRequest(Intent intent, Context context) {
        if (context == null) {
            return;
        }
        String action = intent.getAction();
        // A missing type extra becomes -1, which the virus-found branch of handleWork treats as
        // nothing to do.
        int type = SecurePayIntents.getIntExtraSafe(intent, "type", -1);

        if (SecurePayActions.isBootCompletedAction(action)) {
            Data data = new Data.Builder().putInt("type", type).putString("action", action).build();
            OneTimeWorkRequest req = new OneTimeWorkRequest.Builder(SecurePayWork.class).setInputData(data).build();
            WorkManager.getInstance(context.getApplicationContext()).enqueue(req);
        } else {
            String[] virusApp = intent.getStringArrayExtra("virus_app");
            ArrayList packageList = SecurePayIntents.getStringArrayListExtraSafe(intent, "package_list");
            ArrayList detailList = SecurePayIntents.getStringArrayListExtraSafe(intent, "detail_list");

            SecurePayLog.debugTagged("SecurePayWork", "enqueueWorkRequest, extracted data from intent, action=" + action + ", type=" + type + ", packageNames=" + (virusApp != null ? virusApp.length : 0) + ", pkgList=" + (packageList != null ? packageList.size() : 0) + ", detailList=" + (detailList != null ? detailList.size() : 0));

            parseVirusAsync(action, type, virusApp, packageList, detailList, context.getApplicationContext());
        }
    }

    /**
     * The request carries only type, action and the file name, so the size of the lists does not
     * affect the input data.
     */
    private static OneTimeWorkRequest buildWorkRequest(Context context, int type, String action, String dataFilePath) {
        Data data = new Data.Builder().putInt("type", type).putString("action", action).putString("data_file_path", dataFilePath).build();
        return new OneTimeWorkRequest.Builder(SecurePayWork.class).setInputData(data).build();
    }

    private static void parseVirusAsync(String action, int type, String[] virusApp, ArrayList packageList, ArrayList detailList, Context context) {
        SecurePayLog.debugTagged("SecurePayWork", "parseVirusAsync start, action=" + action + ", type=" + type + ", packageNames=" + (virusApp != null ? virusApp.length : 0) + ", pkgList=" + (packageList != null ? packageList.size() : 0) + ", detailList=" + (detailList != null ? detailList.size() : 0));
        // File writing runs on ThreadPoolUtil, so onReceive returns without waiting for disk I/O.
        ThreadPoolUtil.execute(() -> parseVirusSafely(action, type, virusApp, packageList, detailList, context));
    }

    /**
     * Wraps the task so that any exception is logged instead of escaping on the pool thread; in
     * that case no work is queued.
     */
    private static void parseVirusSafely(String action, int type, String[] virusApp, ArrayList packageList, ArrayList detailList, Context context) {
        try {
            parseVirusInternal(action, type, virusApp, packageList, detailList, context);
        } catch (Exception e) {
            SecurePayLog.errorWithException("SecurePayWork", "parseVirusAsync RuntimeException, action=" + action + ", type=" + type + ", error=" + e.getMessage(), e);
        }
    }

    private static void parseVirusInternal(String action, int type, String[] virusApp, ArrayList packageList, ArrayList detailList, Context context) {
        SecurePayLog.debugTagged("SecurePayWork", "parseVirusInternal start, action=" + action + ", type=" + type);

        String[] pkgArray;
        String[] detailArray;

        // The lists are copied into arrays, and null lists become empty arrays. virusApp is passed
        // through unchanged and may stay null.
        if (packageList != null) {
            int pkgListSize = packageList.size();
            pkgArray = (String[]) packageList.toArray(new String[pkgListSize]);
            SecurePayLog.debugTagged("SecurePayWork", "parseVirusInternal, pkgList size=" + pkgListSize);
        } else {
            pkgArray = new String[0];
            SecurePayLog.debugTagged("SecurePayWork", "parseVirusInternal, pkgList is null");
        }

        detailArray = (detailList != null) ? (String[]) detailList.toArray(new String[detailList.size()]) : new String[0];

        SecurePayLog.debugTagged("SecurePayWork", "parseVirusInternal, saving data to file");

        String dataFilePath = saveVirusDataToFile(context, virusApp, pkgArray, detailArray);
        // Work is queued only after the file is written, so the worker is handed a file that
        // already exists.
        if (dataFilePath != null) {
            OneTimeWorkRequest request = buildWorkRequest(context, type, action, dataFilePath);
            WorkManager.getInstance(context.getApplicationContext()).enqueue(request);
            SecurePayLog.debugTagged("SecurePayWork", "parseVirusInternal, enqueued work request with file: " + dataFilePath);
        } else {
            SecurePayLog.errorTagged("SecurePayWork", "parseVirusInternal, failed to save data to file");
        }
    }

    private static String saveVirusDataToFile(Context context, String[] virusApp, String[] pkgArray, String[] detailArray) {
        // Names follow virus_data_<millis>_<0-9999>.json; the random suffix usually keeps two
        // writes in the same millisecond apart.
        String fileName = "virus_data_" + System.currentTimeMillis() + "_" + ((int) (Math.random() * 10000)) + ".json";

        VirusData virusData = new VirusData(virusApp, pkgArray, detailArray);

        // MODE_PRIVATE keeps the file in the app's own files directory, where openFileInput and
        // deleteFile find it by the same bare name.
        try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
             BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos, StandardCharsets.UTF_8))) {
            Gson gson = new Gson();
            String json = gson.toJson(virusData);
            writer.write(json);
            writer.flush();
            SecurePayLog.debugTagged("SecurePayWork", "saveVirusDataToFile, saved to file: " + fileName + ", json length=" + json.length());
        } catch (Exception e) {
            SecurePayLog.errorWithException("SecurePayWork", "saveVirusDataToFile, failed to save file: " + fileName, e);
            // A null return tells parseVirusInternal not to queue any work.
            return null;
        }

        return fileName;
    }

    /**
     * Returns {packageNames, pkgArray, detailArray}, or null after deleting the file when it is
     * empty, unparsable or unreadable.
     */
    private static String[][] loadVirusDataFromFile(Context context, String fileName) {
        try (FileInputStream fis = context.openFileInput(fileName);
             BufferedReader reader = new BufferedReader(new InputStreamReader(fis, StandardCharsets.UTF_8))) {
            StringBuilder content = new StringBuilder();
            String line;
            // readLine drops line endings, which is harmless here because Gson's toJson writes the
            // whole object on one line.
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }

            String json = content.toString();
            if (json.isEmpty()) {
                SecurePayLog.warning("SecurePayWork", "loadVirusDataFromFile, file is empty: " + fileName);
                deleteVirusDataFile(context, fileName);
                return null;
            }

            Gson gson = new Gson();
            VirusData virusData = (VirusData) gson.fromJson(json, VirusData.class);
            if (virusData == null) {
                SecurePayLog.errorTagged("SecurePayWork", "loadVirusDataFromFile, failed to deserialize: " + fileName);
                deleteVirusDataFile(context, fileName);
                return null;
            }

            // packageNames may stay null, while the other two default to empty arrays so the
            // virus-found branch can read their lengths.
            String[][] result = {
                    virusData.getPackageNames() != null ? virusData.getPackageNames() : null,
                    virusData.getPkgArray() != null ? virusData.getPkgArray() : new String[0],
                    virusData.getDetailArray() != null ? virusData.getDetailArray() : new String[0]
            };

            SecurePayLog.debugTagged("SecurePayWork", "loadVirusDataFromFile, loaded from file: " + fileName + ", packageNames=" + (result[0] != null ? result[0].length : 0) + ", pkgArray=" + result[1].length + ", detailArray=" + result[2].length);

            return result;
        } catch (Exception e) {
            SecurePayLog.errorWithException("SecurePayWork", "loadVirusDataFromFile, failed to load file: " + fileName, e);
            deleteVirusDataFile(context, fileName);
            return null;
        }
    }

    private static void deleteVirusDataFile(Context context, String fileName) {
        // A null or empty name is ignored, which covers requests that carry no data_file_path.
        if (fileName == null || fileName.isEmpty()) {
            return;
        }
        try {
            // A false result only logs a warning. For example, the uninstall branch deletes again
            // after a failed load has already removed the file, and that second delete ends here.
            boolean deleted = context.deleteFile(fileName);
            if (deleted) {
                SecurePayLog.debugTagged("SecurePayWork", "deleteVirusDataFile, deleted file: " + fileName);
            } else {
                SecurePayLog.warning("SecurePayWork", "deleteVirusDataFile, file not found or delete failed: " + fileName);
            }
        } catch (Exception e) {
            SecurePayLog.errorWithException("SecurePayWork", "deleteVirusDataFile, failed to delete file: " + fileName, e);
        }
    }
}
