/*
 * Answers a permission-gated call() interface that reports which packages are protected, while the
 * query, getType, insert, delete and update overrides return null or 0. call() needs a context and
 * the caller's permission, reads the full stored list, and stops if that list is empty. While the
 * "boot_update" preference is false, it first sorts and refreshes the stored app states, then sets
 * the flag. It then dispatches on the method name and puts the answer in the returned Bundle. An
 * unknown method name gets an empty Bundle back.
 */
package com.coloros.securepay.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import storage.AppListStore
import storage.AppStateStore
import util.AppChecks
import util.AppLogger
import util.PrefsHelper

class ProtectedAppProvider : ContentProvider() {

    companion object {
        private const val PERMISSION_QUERY = "com.oplus.securepay.permission.QUERY_PROTECTED_APP"
    }

    override fun onCreate(): Boolean {
        return false
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        val result = Bundle()
        // No path returns null, so a caller that gets no answer receives an empty Bundle and must
        // check for its keys.
        val context = context ?: return result

        // checkCallingPermission checks the process on the other side of the current binder call,
        // and it reports denied when no IPC call is in progress.
        if (context.checkCallingPermission(PERMISSION_QUERY) != PackageManager.PERMISSION_GRANTED) {
            return result
        }

        AppLogger.log("go to method: $method")

        // An empty list ends the call here, before the boot_update flag is read or set.
        val allAppList = AppListStore.getAppList(context, 0)
        if (allAppList.isEmpty()) {
            AppLogger.warn("allAppList is empty")
            return result
        }

        // The refresh runs only while the flag is false and sets it afterwards, so later calls
        // skip it while the flag stays true.
        if (!PrefsHelper.getBoolean(context, "boot_update")) {
            AppLogger.log("boot not update, just update")
            AppStateStore.sortAppList(allAppList as ArrayList<String>)
            AppStateStore.updateAppStates(context, allAppList)
            PrefsHelper.putBoolean(context, "boot_update", true)
        }

        when (method) {
            "queryProtectedAppList" -> {
                val notExistApps = arrayListOf<String>()
                // The result starts from the list stored under 1 and only grows in this loop,
                // because no entry is ever removed.
                val existApps = AppListStore.getAppList(context, 1) as ArrayList<String>
                for (packageName in allAppList) {
                    if (!AppChecks.isInstalled(context, packageName)) {
                        continue
                    }

                    val installTime = AppChecks.getInstallTime(context, packageName)
                    val updateTime = AppChecks.getUpdateTime(context, packageName)
                    val lastUpdateTime = AppChecks.getLastUpdateTime(context, packageName)
                    // Example: install time 100 and update time 100 give true whatever is stored.
                    // With install 100 and update 200, it is true only if the live last-update
                    // time equals the stored one.
                    val hasUpdated = installTime == updateTime || lastUpdateTime == AppStateStore.getStoredLastUpdate(context, packageName)
                    // Example: stored install time 50, live install time 100 and hasUpdated true
                    // give true.
                    val isReInstall = installTime != AppStateStore.getStoredInstallTime(context, packageName) && hasUpdated
                    if (!AppChecks.containsApp(existApps, packageName) && (!AppStateStore.isNewlyProtected(context, packageName) || isReInstall)) {
                        existApps.add(packageName)
                    }

                    // The times are saved after the comparison, so the next call compares against
                    // the values read on this call.
                    AppStateStore.saveInstallTime(context, packageName, installTime)
                    AppStateStore.saveUpdateTime(context, packageName, lastUpdateTime)
                }
                // The list is written back on every call, even when no package was added.
                AppListStore.saveAppList(context, existApps, 1)
                result.putStringArrayList("appList", existApps)
            }

            "queryProtectedApp" -> {
                // This checks the full list read at the start, not the list stored under 1, and
                // passes arg to containsApp even when it is null.
                result.putBoolean("isProtected", AppChecks.containsApp(allAppList, arg))
            }
        }
        return result
    }
}
