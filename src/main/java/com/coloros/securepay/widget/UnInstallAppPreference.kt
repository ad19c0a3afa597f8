/*
 * Lists an app that is not installed as a row with its icon, title and an install button. The
 * preference key serves as the package name. Tapping the button opens that package's store details
 * page and records an install event for the app. The intent is pinned to com.oppo.market when that
 * package exists and is enabled. com.heytap.market is checked only when the first package is
 * absent; otherwise any app that handles the market URI may open it.
 */
package com.coloros.securepay.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.coloros.securepay.R
import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.imageview.COUIRoundImageView
import com.coui.appcompat.preference.COUIPreference
import k2.EventParams
import k2.StatisticsTracker
import m2.AppChecks
import m2.AppLogger

class UnInstallAppPreference(context: Context?) : COUIPreference(context) {

    init {
        layoutResource = R.layout.uninstall_app_list
    }

    private fun openAppMarket(packageName: String) {
        val url = String.format(
            "market://details?id=%s&style=1&token=YOUR_MARKET_TOKEN&atd=true",
            packageName
        )
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val packageManager: PackageManager = context.getPackageManager()

        // Prefer the first market that is installed and enabled
        try {
            val packageInfo =
                packageManager.getPackageInfo("com.oppo.market", 0)
            val appInfo: ApplicationInfo? = packageInfo.applicationInfo
            // A present but disabled store leaves the intent unpinned, and the second store is not
            // tried in that case.
            if (appInfo?.enabled == true) {
                intent.setPackage("com.oppo.market")
            }
        } catch (e: PackageManager.NameNotFoundException) {
            try {
                val packageInfo =
                    packageManager.getPackageInfo("com.heytap.market", 0)
                val appInfo: ApplicationInfo? = packageInfo.applicationInfo
                if (appInfo?.enabled == true) {
                    intent.setPackage("com.heytap.market")
                }
            } catch (ee: PackageManager.NameNotFoundException) {
                // Neither store is installed, so the intent goes out without a target package.
                AppLogger.log("can not jump to app market")
            }
        }

        // Requires the preference's context to be an Activity; no result handling for request code
        // 1000 appears here.
        try {
            (context as Activity).startActivityForResult(intent, 1000)
        } catch (e: ActivityNotFoundException) {
            // Raised when no installed app resolves the intent; it is logged and the tap does
            // nothing further.
            AppLogger.log("can not jump to app market")
        }
    }

    private fun onInstallClick(view: View) {
        // The key drives both the store link and the app id lookup; the event is tracked even when
        // no store could be opened.
        openAppMarket(key)
        StatisticsTracker.track(
            context,
            "event_phone_shield_page_app_install",
            EventParams.of(AppChecks.getAppId(key))
        )
    }

    companion object {

    }

    @SuppressLint("InflateParams")
    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        super.onBindViewHolder(holder)
        if (holder != null) {
            // Safe casts make a missing view skip its step rather than fail the bind.
            val imageView = holder.findViewById(R.id.iv_icon) as? COUIRoundImageView
            val summarView = holder.findViewById(R.id.tv_summary) as? TextView
            val progressButton = holder.findViewById(R.id.button_widget) as? COUIButton

            // Icon and title come from the preference's own fields, set by whoever creates the
            // row.
            imageView?.setImageDrawable(icon)
            summarView?.setText(title)

            progressButton?.run {
                // The listener is set again on each bind, so a recycled button acts for this row's
                // key.
                setOnClickListener { view ->
                    onInstallClick(view)
                }
            }
        }
    }
}
