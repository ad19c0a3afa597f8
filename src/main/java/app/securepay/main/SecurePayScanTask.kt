/*
 * Scans the package list that AppListStorage returns in the background and passes the result to
 * onRisksChanged, which subclasses supply through RiskListCallback. run() raises isRunning, calls
 * scanPackages with the application context, and lowers the flag after the callback returns.
 * scanPackages reads the stored list for argument 0, seeds AppListUpdater's cache and times on its
 * first pass, then, for each listed package that is installed, decides whether it joins the list
 * for argument 1 and records its update time and version code for the next scan.
 */
package app.securepay.main

import android.content.Context
import android.content.pm.PackageInfo
import android.graphics.drawable.Drawable
import app.checklist.AppListStorage
import app.checklist.AppListUpdater
import app.checklist.RomUpdateTask
import model.PackageEntry
import com.oplus.securepay.SecurePayMainActivity
import com.oplus.securepay.util.AppConfigUtils
import com.oplus.securepay.util.SecurePayLog
import com.oplus.securepay.util.SecurePayUtils
import com.oplus.securepay.util.SharedPreferencesUtil
import java.lang.ref.WeakReference

/**
 * @className SecurePayScanTask
 * @describe 后台扫描已安装包并对比更新时间的 Runnable 实现抽象
 */
abstract class SecurePayScanTask(activity: SecurePayMainActivity) : Runnable, RiskListCallback {

    // 使用 Application Context，Activity 仅以弱引用持有
    private val appContext: Context = activity.applicationContext
    private val activityRef: WeakReference<SecurePayMainActivity> = WeakReference(activity)
    /**
     * Raised at the start of run() and lowered only after onRisksChanged returns, so it stays true
     * during the callback too.
     */
    var isRunning = false

    protected fun getActivityRef(): WeakReference<SecurePayMainActivity> = activityRef

    override fun run() {
        isRunning = true
        // The scan runs on whichever thread calls run(); the callback gets an empty list when
        // nothing is stored.
        val list = scanPackages(appContext)
        onRisksChanged(list)
        isRunning = false
    }

    private fun scanPackages(context: Context): List<ApplicationItem> {
        RomUpdateTask(context, null).execute()
        val items = mutableListOf<ApplicationItem>()

        val fileDeclaredApps = AppListStorage.getProtectedAppList(context, 0)
        // With nothing stored for argument 0, the scan returns an empty list without touching the
        // "boot_update" flag or saving anything.
        if (fileDeclaredApps.isEmpty()) return items

        // Seeding runs only while the "boot_update" preference reads false; setting it true
        // afterwards makes later scans go straight to the loop.
        if (!SharedPreferencesUtil.getBooleanOrFalse(context, "boot_update")) {
            SecurePayLog.debug("boot not update, just update")
            AppListUpdater.replaceCachedAppList(fileDeclaredApps)
            AppListUpdater.refreshPackageTimes(context, fileDeclaredApps)
            SharedPreferencesUtil.putBoolean(context, "boot_update", true)
        }

        val packageNames = AppConfigUtils.getDistinctPackages(fileDeclaredApps)
        val protectedList = AppListStorage.getProtectedAppList(context, 1)
        val installedPackageMap = AppListStorage.getInstalledPackageMap(context)

        for (packageName in packageNames as List<String>) {
            // Listed packages missing from the installed map are skipped, so they get no item and
            // no saved time or version code.
            val packageInfo = installedPackageMap[packageName] as PackageInfo? ?: continue

            val iconAndLabel = SecurePayUtils.getAppIconAndLabel(context, packageName, true)
            val icon = iconAndLabel[0] as Drawable
            val label = iconAndLabel[1] as String

            val nameExists = AppConfigUtils.filterByPackage(protectedList, packageName)
            var isProtected = !nameExists.isNullOrEmpty()

            val updateTime = packageInfo.lastUpdateTime
            val firstInstallTime = packageInfo.firstInstallTime
            val versionCode = packageInfo.longVersionCode

            // A package counts as newly changed when its update time differs from the stored one
            // and it has either never been updated since install or still has its stored version
            // code; e.g. stored time 100, current time 200 and an unchanged version code give
            // timeCheck true.
            val updateTimeCheck = updateTime == firstInstallTime || versionCode == AppListUpdater.getVersionCode(context, packageName)
            val storedTime = AppListUpdater.getUpdateTime(context, packageName)
            val timeCheck = updateTime != storedTime && updateTimeCheck

            // A package not yet in the list is added when the user has not changed it, or when
            // timeCheck holds even though they have; packages already listed are never removed
            // here.
            if (!isProtected) {
                val userChanged = AppListUpdater.isUserChanged(context, packageName)
                if (!userChanged || timeCheck) {
                    protectedList.add(PackageEntry(packageName))
                    isProtected = true
                }
            }

            // Saved after the check, so the next scan compares against the values seen in this
            // one.
            AppListUpdater.saveUpdateTime(context, packageName, updateTime)
            AppListUpdater.saveVersionCode(context, packageName, versionCode)

            // Yields at most one item per package name.
            if (!SecurePayUtils.containsPackageName(items, packageName)) {
                items.add(ApplicationItem(packageName, icon, label, isProtected))
            }
        }

        // Persists the list for argument 1, including packages added during this scan.
        AppListStorage.saveProtectedAppList(context, protectedList, 1)
        return items
    }
}
