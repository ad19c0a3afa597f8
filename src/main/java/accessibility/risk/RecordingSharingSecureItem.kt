/*
 * Finds the packages in MibeDexHelp's screen-share white list and presents them as a security scan
 * result with its own scan step, detail text and risk dialog. scanItem loads the list on the first
 * scan and, on later scans, replaces it only when its contents change, storing a ScanStep that is
 * OK when the list is empty. ScanStep reads riskPackages to build its detail text and creates a
 * ScanTask, whose result handler either shows a confirmation dialog or opens the main activity.
 * Confirming that dialog either offers to force-enable a disabled system app or starts MibeDexHelp
 * initialisation and notifies the category's result listener.
 */
package accessibility.risk

import android.content.Context
import android.content.DialogInterface
import android.os.SystemClock
import app.security.SecurityCategory
import app.security.SecurityItem
import app.securepay.main.RiskDialogWrapper
import app.securepay.main.RiskDialogWrapper.RiskAction
import app.securepay.main.RiskDialogWrapper.RiskChoice
import app.securepay.main.ResourceIds
import app.resources.Strings
import com.oplus.securepay.scan.MibeDexHelp
import com.oplus.securepay.scan.ScanItemBase
import com.oplus.securepay.scan.ScanTypeBase
import com.oplus.securepay.secondaryhome.SecondaryHomeRiskDialog
import com.oplus.securepay.util.SecurePayLog
import com.oplus.securepay.util.SecurePayUtils
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import event.EventParams
import event.EventReporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RecordingSharingSecureItem(context: Context?, category: SecurityCategory?) :
    SecurityItem(context, category) {
    /**
     * Holds the package names from the last load. Only scanItem replaces it, and ScanStep reads it
     * when it builds the detail text.
     */
    var riskPackages: List<String> = emptyList()
        private set
    /**
     * Each rescan sets this to whether the loaded list differed from the previous one. The first
     * scan always resets it to false.
     */
    private var listChanged = false

    override fun initItems() {
        // Empty function body
    }

    override fun resetItems() {
        // Empty function body
    }

    override fun getName(): String =
        RecordingSharingSecureItem::class.java.simpleName
    override fun getPriority(): Int =
        403
    override fun getRiskLevel(): Int =
        7
    override fun getKey(): String =
        "shield"

    override fun isShowable(): Boolean =
        false

    override fun isNordeVia(): Boolean =
        true

    /**
     * The first branch runs when no result is stored yet. Later calls rescan and rebuild the
     * result only when the list has changed.
     */
    override fun scanItem() {
        val result = scanResult
        if (result == null) {
            riskPackages = loadRiskList
            listChanged = false
            val isOK = riskPackages.isEmpty()
            setScanResult(ScanStep(context, this, isOK, ""))
            // Blocks the calling thread for duration milliseconds after the result is stored, so
            // every first scan takes at least that long.
            SystemClock.sleep(duration.toLong())
            // The event is reported only when the first scan found packages.
            if (riskPackages.isNotEmpty()) {
                EventReporter.report(context, "event_scan_smart_risk_action", EventParams.scanParams(riskLevel))
            }
        } else {
            val packageListNew = loadRiskList
            // The size check catches what containsAll alone would miss. Old [a, b] and new [b, a]
            // count as unchanged, while old [a] and new [a, b] differ by size.
            val isChanged = riskPackages.size != packageListNew.size || !riskPackages.containsAll(packageListNew)
            listChanged = isChanged
            if (isChanged) {
                riskPackages = packageListNew
                val isOK = packageListNew.isEmpty()
                setScanResult(ScanStep(context, this, isOK, ""))
            }
        }
    }

    override fun createDialog(context: Context?): SecondaryHomeRiskDialog? {
        return null
    }

    /**
     * While MibeDexHelp is initializing this returns an empty list, which makes the item read as
     * OK. Otherwise it returns a new ArrayList copy of the white list.
     */
    private val loadRiskList: List<String>
        get() {
            if (MibeDexHelp.isInitializing) {
                SecurePayLog.warning("RecordingSharingSecureItem", "isKillingRecordProcess return emptyList")
                return emptyList()
            }
            return ArrayList(MibeDexHelp.getScreenShareWhiteList())
        }

    /**
     * Builds a new wrapper on every call and also stores it in the inherited action field.
     * Confirming runs fixAction and cancelling runs exitAction.
     */
    override fun createAction(): RiskDialogWrapper? {
        action = RiskDialogWrapper(
            context, dialogTitle, dialogMessage, confirmText, fixAction,
            cancelText, exitAction, riskLevel
        )
        return action
    }

    private val dialogTitle: String
        get() = context.resources.getString(ResourceIds.riskDialogTitle)
    private val cancelText: String
        get() = context.resources.getString(ResourceIds.riskDialogCancel)
    private val exitAction: RiskAction
        get() {
            return object : RiskAction(RiskChoice.EXIT_APP) {
                override fun run() {
                    // Empty function body
                }
            }
        }
    private val confirmText: String
        get() = context.resources.getString(ResourceIds.riskDialogConfirm)
    private val fixAction: RiskAction
        get() {
            // Fixing the risk opens the main activity of this item.
            return object : RiskAction(RiskChoice.FIX_RISK) {
                override fun run() {
                    this@RecordingSharingSecureItem.startMainActivity()
                }
            }
        }

    /**
     * Starts MibeDexHelp initialisation, then a background coroutine waits 200 ms and switches to
     * the main thread to notify the category's result listener with its title.
     */
    private fun startSmartRiskScan() {
        val activity = context
        MibeDexHelp.startInit(activity)
        GlobalScope.launch {
            delay(200L)
            withContext(Dispatchers.Main) {
                category.result?.notifyListener(category.title)
            }
        }
        // Reports the action at once, without waiting for the coroutine.
        EventReporter.report(context, "event_scan_smart_risk_action", EventParams.actionParams(riskLevel, 1))
    }

    private val dialogMessage: String
        get() = context.resources.getString(ResourceIds.riskDialogMessage)

    /**
     * The positive button checks whether a specific system package is disabled. If it is, a
     * force-enable dialog is shown instead of starting the scan. The negative button only
     * dismisses the dialog.
     */
    private fun showConfirmDialog(context: Context?) {
        val builder = COUIAlertDialogBuilder(context)
        builder.setPositiveButton(ResourceIds.confirmDialogPositive) { dialog: DialogInterface?, which: Int ->
            val applicationInfo = SecurePayUtils.getApplicationInfo2(this.context, "com.oplus.athena")
            if (SecurePayUtils.isDisabledSystemApp(applicationInfo)) {
                val activity = this.context
                val resString = activity.getString(ResourceIds.forceEnableAppName)
                val dialog2 = SecurePayUtils.createForceEnableDialog(activity, applicationInfo, resString, false)
                // The force-enable dialog may be null, and it is shown only when it exists and is
                // not already showing.
                if (dialog2 != null && !dialog2.isShowing) {
                    dialog2.show()
                }
            } else {
                startSmartRiskScan()
            }
        }
            .setNegativeButton(ResourceIds.cancel) { dialog: DialogInterface, which: Int -> dialog.dismiss() }
            .setTitle(ResourceIds.confirmDialogTitle)
            .setMessage(ResourceIds.confirmDialogMessage)
            .show()
    }

    /**
     * Scan entry created by ScanStep. Its title is empty and its summary comes from resources.
     */
    private inner class ScanTask constructor(
        context: Context,
        securityItem: SecurityItem
    ) : ScanItemBase(context, securityItem) {
        override fun getTitle(): String =
            ""
        override fun getSummary(): String =
            context.resources.getString(ResourceIds.scanItemSummary)

        /**
         * With a non-null cardView, the confirmation dialog is built using it as the dialog
         * context. With null, the main activity is opened and the action event is reported
         * directly.
         */
        override fun onScanResult(scanResult: Any?, cardView: Context?, position: Int) {
            if (cardView != null) {
                showConfirmDialog(cardView)
            } else {
                this@RecordingSharingSecureItem.startMainActivity()
                EventReporter.report(
                    context, "event_scan_smart_risk_action", EventParams.actionParams(
                        riskLevel,
                        1
                    )
                )
            }
        }
    }

    /**
     * Result object stored by scanItem. isOk is true when no packages were found, and data is an
     * empty string in every call in this class.
     */
    inner class ScanStep constructor(
        context: Context?,
        securityItem: SecurityItem?,
        isOk: Boolean,
        data: Any?
    ) : ScanTypeBase(context, securityItem, isOk, data) {
        override fun createScanItem(securityItem: SecurityItem): ScanItemBase {
            return ScanTask(context, securityItem)
        }

        override fun getTitleText(): String =
            context.resources.getString(ResourceIds.scanStepTitle)
        /**
         * Shows only the first package's label. One package selects the single-item string, two or
         * more select the multiple-item string with that same first label, and an empty list gives
         * "".
         */
        override fun getDetailText(): String {
            if (riskPackages.isEmpty()) {
                return ""
            }
            val packageName = riskPackages[0]
            val appLabel = SecurePayUtils.getAppLabel(context, packageName)
            return if (riskPackages.size <= 1) {
                context.resources.getString(ResourceIds.scanStepDetailSingle, appLabel)
            } else {
                context.resources.getString(ResourceIds.scanStepDetailMultiple, appLabel)
            }
        }
        override fun getActionText(): String =
            context.resources.getString(ResourceIds.scanStepAction)
    }

    companion object
}
