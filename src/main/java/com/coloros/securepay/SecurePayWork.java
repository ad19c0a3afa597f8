/*
 * Background worker for the stored virus-app list and boot tasks. enqueueWork turns a broadcast
 * into one or more work requests, splitting the package and detail lists into size-limited chunks,
 * and hands them to q_2. Each doWork run reads its input data and, by action, adds, removes or
 * clears stored virus apps and broadcasts the change, uninstalls the listed virus apps, or
 * performs a one-time boot update of the stored list. Errors during a run are logged and the work
 * still reports success.
 */
package com.coloros.securepay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import b1.k_2;
import b1.p_2;
import b1.q_2;

import store.AppListStore;
import store.AppStateStore;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.AppChecks;
import util.AppLogger;
import util.IntentUtil;
import util.PrefsHelper;

import virus.VirusStore;

public class SecurePayWork extends Worker {
    /**
     * The field initializer runs after the super constructor, so the application context is
     * available here before doWork.
     */
    private final Context context = getApplicationContext();

    public SecurePayWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Returns the detail at index, or an empty string when the array is empty or too short, so
     * details may be fewer than packages. For example, 3 packages with 1 detail give details[0],
     * then "" for indexes 1 and 2.
     */
    private static String detailAt(String[] details, int index) {
        return isEmpty(details) ? "" : (details.length > index ? details[index] : "");
    }

    /**
     * Type 1 adds, 2 removes each listed package, 3 clears all, and 4 clears then adds. Every
     * type, including unknown ones, still sends the unpdate_malicious_app broadcast with the
     * arrays as received.
     */
    private void handleVirusAction(int type, String[] packageArray, String[] detailArray) {
        switch (type) {
            case 1:
                addVirusApps(packageArray, detailArray);
                break;
            case 2:
                if (!isEmpty(packageArray)) {
                    for (String packageName : packageArray) {
                        VirusStore.removeVirusApp(context, packageName);
                    }
                }
                break;
            case 3:
                VirusStore.clearVirusApps(context);
                break;
            case 4:
                VirusStore.clearVirusApps(context);
                addVirusApps(packageArray, detailArray);
                break;
            default:
                break;
        }
        Intent broadcast = new Intent("unpdate_malicious_app");
        broadcast.putExtra("type", type);
        broadcast.putExtra("package_list", packageArray);
        broadcast.putExtra("detail_list", detailArray);
        context.sendBroadcast(broadcast);
    }

    private void addVirusApps(String[] packageArray, String[] detailArray) {
        if (isEmpty(packageArray)) {
            return;
        }
        // Read once before the loop. Packages already in it, or that are system packages, are
        // skipped.
        List<String> existingApps = AppListStore.loadVirusApps(context, 0);
        for (int i = 0; i < packageArray.length; i++) {
            String packageName = packageArray[i];
            String detail = detailAt(detailArray, i);
            if (!AppChecks.containsPackage(existingApps, packageName) && !AppChecks.isSystemPackage(context, packageName)) {
                AppLogger.info("addVirusApps, saveVirusApp");
                VirusStore.saveVirusApp(context, packageName, detail);
            } else {
                AppLogger.info("addVirusApps, skip pkgName=" + packageName);
            }
        }
    }

    /**
     * A null context enqueues nothing, and intent must be non-null because its action is read
     * directly.
     */
    public static void enqueueWork(Intent intent, Context context) {
        if (context == null) {
            return;
        }
        String action = intent.getAction();
        int type = IntentUtil.getIntExtra(intent, "type", -1);
        // The virus_app array is copied whole into every chunk, and only the package and detail
        // lists are split.
        String[] virusArray = intent.getStringArrayExtra("virus_app");
        ArrayList<String> packageList = IntentUtil.getStringList(intent, "package_list");
        String[] packageArray = new String[0];
        if (packageList != null) {
            packageArray = packageList.toArray(new String[packageList.size()]);
        }
        ArrayList<String> detailList = IntentUtil.getStringList(intent, "detail_list");
        String[] detailArray = new String[0];
        if (detailList != null) {
            detailArray = detailList.toArray(new String[detailList.size()]);
        }
        List<k_2> workRequestList = new ArrayList<>();
        ArrayList<String> curPackageArray = new ArrayList<>();
        ArrayList<String> curDetailArray = new ArrayList<>();
        int curSize = 0;
        // Splits the packages into requests once the accumulated UTF-8 size passes 9216 bytes
        for (int i = 0; i < packageArray.length; i++) {
            String pkgName = packageArray[i];
            String detail = detailAt(detailArray, i);
            curSize += pkgName.getBytes(StandardCharsets.UTF_8).length + detail.getBytes(StandardCharsets.UTF_8).length;
            // For example, with entries of 5000, 5000 and 100 bytes, the second brings the total
            // to 10000, which is over 9216. A request holding only the first is built and the
            // count restarts at 5000. The last entry makes 5100 and is sent with the second in the
            // final request.
            if (curSize > 9216) {
                k_2 request = buildWorkRequest(type, action, virusArray,
                        curPackageArray.toArray(new String[curPackageArray.size()]),
                        curDetailArray.toArray(new String[curDetailArray.size()]));
                workRequestList.add(request);
                curPackageArray.clear();
                curDetailArray.clear();
                // The count restarts with the entry that crossed the limit after each split.
                curSize = pkgName.getBytes(StandardCharsets.UTF_8).length + detail.getBytes(StandardCharsets.UTF_8).length;
            }
            curPackageArray.add(pkgName);
            curDetailArray.add(detail);
            // The last entry always flushes the remainder, so nothing is left unsent after the
            // loop.
            if (i == packageArray.length - 1) {
                k_2 request = buildWorkRequest(type, action, virusArray,
                        curPackageArray.toArray(new String[curPackageArray.size()]),
                        curDetailArray.toArray(new String[curDetailArray.size()]));
                workRequestList.add(request);
                curPackageArray.clear();
                curDetailArray.clear();
            }
        }
        // With no packages, a request is still made when virus_app has entries, which lets an
        // uninstall broadcast carrying only virus_app produce work. With neither, nothing is
        // enqueued.
        if (workRequestList.size() == 0 && virusArray != null && virusArray.length > 0) {
            k_2 request = buildWorkRequest(type, action, virusArray,
                    curPackageArray.toArray(new String[curPackageArray.size()]),
                    curDetailArray.toArray(new String[curDetailArray.size()]));
            workRequestList.add(request);
        }
        AppLogger.info("enqueueWorkRequest, workRequestList =" + workRequestList.size());
        // Several requests go to q_2 in list order, starting with the first and adding each later
        // one through p_2, while a single request is passed directly.
        if (workRequestList.size() > 1) {
            p_2 workContinuation = q_2.e(context.getApplicationContext())
                    .a(workRequestList.get(0));
            for (int i = 1; i < workRequestList.size(); i++) {
                workContinuation = workContinuation.b(workRequestList.get(i));
            }
            workContinuation.a();
        } else if (workRequestList.size() == 1) {
            q_2.e(context.getApplicationContext()).c(workRequestList.get(0));
        }
    }

    private static k_2 buildWorkRequest(int type, String action, String[] virusArray,
                                        String[] packageArray, String[] detailArray) {
        // These keys are the ones handleWork reads back from getInputData.
        Data data = new Data.Builder()
                .putInt("type", type)
                .putString("action", action)
                .putStringArray("virus_app", virusArray)
                .putStringArray("package_list", packageArray)
                .putStringArray("detail_list", detailArray)
                .build();
        return new k_2.a_2(SecurePayWork.class).e(data).b();
    }

    /**
     * Dispatches on the stored action, and only the virus-found action uses type. A missing type
     * of -1 returns before any store change or broadcast.
     */
    private void handleWork() {
        String action = getInputData().getString("action");
        AppLogger.info("SecurePayWork, handleWork, action = " + action);
        if (TextUtils.equals(action, "com.oppo.safe.action.VIRUS_FOUND")) {
            int type = getInputData().getInt("type", -1);
            String[] packageArray = getInputData().getStringArray("package_list");
            if (packageArray == null) {
                packageArray = new String[0];
            }
            String[] detailArray = getInputData().getStringArray("detail_list");
            if (detailArray == null) {
                detailArray = new String[0];
            }
            AppLogger.info("ACTION_VIRUS_FOUND, type=" + type + ", pkgArray=" + Arrays.toString(packageArray)
                    + ", detailArray=" + Arrays.toString(detailArray));
            if (type == -1) {
                return;
            }
            handleVirusAction(type, packageArray, detailArray);
        } else if ("app.intent.action.UNINSTALL_APP".equals(action)) {
            String[] virusArray = getInputData().getStringArray("virus_app");
            if (virusArray != null && virusArray.length > 0) {
                try {
                    // A thrown exception ends the loop, so the packages after a failed one are not
                    // tried.
                    for (String pkgName : virusArray) {
                        AppChecks.uninstallPackage(context, pkgName, null);
                    }
                } catch (RemoteException e) {
                    AppLogger.error("RemoteException :" + e.getMessage());
                } catch (IllegalArgumentException e) {
                    AppLogger.error("virus app uninstall failed," + Arrays.toString(virusArray));
                }
            }
        } else if ("oppo.intent.action.BOOT_COMPLETED".equals(action) || "oplus.intent.action.BOOT_COMPLETED".equals(action)) {
            AppStateStore.ensureInit(context);
            // Runs only while boot_update is unset. The flag is set after the list is normalized
            // and saved, so later boots skip this step.
            boolean bootUpdated = PrefsHelper.getBoolean(context, "boot_update");
            if (!bootUpdated) {
                ArrayList<String> virusApps = (ArrayList<String>)
                        AppListStore.loadVirusApps(getApplicationContext(), 0);
                AppStateStore.normalize(virusApps);
                AppStateStore.saveApps(context, virusApps);
                PrefsHelper.setBoolean(context, "boot_update", true);
            }
        }
    }

    private static boolean isEmpty(String[] packageArray) {
        // Would throw on null, but every caller passes an array already replaced by an empty one
        // when null.
        return packageArray.length <= 0;
    }

    /**
     * Before the work itself, looks up com.oplus.appplatform and, if AppChecks reports it as an
     * Oplus app, updates the app name with this app's string. Any exception from either step or
     * from handleWork is logged and swallowed.
     */
    private void runChecks() {
        try {
            ApplicationInfo info = AppChecks.getPackageInfo(getApplicationContext(), "com.oplus.appplatform");
            if (info == null) {
                AppLogger.warn("get application info is null");
            } else if (AppChecks.isOplusApp(info)) {
                AppChecks.updateAppName(getApplicationContext(), info, getApplicationContext().getString(R.string.app_name));
            }
            handleWork();
        } catch (Exception e) {
            AppLogger.error("SecurePayWork exception: " + e.getMessage());
        }
    }

    @Override
    public ListenableWorker.Result doWork() {
        // The result is success whatever runChecks hit, so the work is never retried.
        runChecks();
        return ListenableWorker.Result.success();
    }
}
