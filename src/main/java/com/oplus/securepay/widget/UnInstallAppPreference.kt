/*
 * Preference row showing an app icon, its summary and an action button. Tapping the button opens
 * that package's details page in a market app, taking the package from the preference key, and
 * reports an event carrying the masked key. openAppMarket pins the intent to one of two market
 * packages if installed and enabled; otherwise any handler may take it.
 */
package com.oplus.securepay.widget

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.imageview.COUIRoundImageView
import com.coui.appcompat.preference.COUIPreference
import com.oplus.securepay.util.SecurePayLog
import com.oplus.securepay.util.SecurePayUtils
import app.securepay.main.LayoutIds
import app.securepay.main.ViewIds
import event.EventParams
import event.EventReporter

class UnInstallAppPreference(context: Context?) : COUIPreference(context) {

    init {
        layoutResource = LayoutIds.unInstallAppPreference
    }

    /**
     * The package name fills %s in the details URI. A NameNotFoundException for the first market
     * package falls through to the second. If the first is installed but disabled, no package is
     * set and the second is not tried.
     */
    private fun openAppMarket(packageName: String) {
        val marketUrl =
            "market://details?id=%s&style=1&token=YOUR_MARKET_TOKEN&atd=true"
        val uri = Uri.parse(String.format(marketUrl, packageName))
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val packageManager = context.packageManager
        try {
            packageManager.getPackageInfo(
                "com.oppo.market", 0
            ).applicationInfo?.let { applicationInfo ->
                if (applicationInfo.enabled) {
                    intent.setPackage("com.oppo.market")
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            try {
                packageManager.getPackageInfo(
                    "com.heytap.market",
                    0
                ).applicationInfo?.let { applicationInfo ->
                    if (applicationInfo.enabled) {
                        intent.setPackage("com.heytap.market")
                    }
                }
            } catch (exception: PackageManager.NameNotFoundException) {
                SecurePayLog.debugTagged(
                    "InstallAppPreference",
                    "can not jump to app market"
                )
            }
        }
        // The context is cast to Activity so the result returns under request code 1000; a missing
        // handler is only logged.
        try {
            (context as Activity).startActivityForResult(
                intent,
                1000
            )
        } catch (e: ActivityNotFoundException) {
            SecurePayLog.debugTagged(
                "InstallAppPreference",
                "can not jump to app market"
            )
        }
    }

    private fun onUninstallClick(view: View) {
        // key serves as the package name; only its masked form goes into the event.
        openAppMarket(key)
        EventReporter.report(context, "event_phone_shield_page_app_install",
            EventParams.ofPackage(SecurePayUtils.maskString(key)))
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        holder?.let {
            // The as? casts let a layout lacking one of these views skip it rather than throw.
            val appIcon = it.findViewById(ViewIds.icon) as? COUIRoundImageView
            val summary = it.findViewById(ViewIds.title) as? TextView
            val rightBtn = it.findViewById(ViewIds.actionButton) as? COUIButton
            appIcon?.setImageDrawable(icon)
            summary?.text = getSummary()
            rightBtn?.setOnClickListener {
                onUninstallClick(it)
            }
        }
    }

    companion object
}
