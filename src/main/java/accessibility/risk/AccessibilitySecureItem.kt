/*
 * Reports a scan risk from a list of string entries read through MibeDexHelp, each parsed by
 * AppConfigUtils into a package name. scanItem fills the shared risks list and publishes a
 * RiskScanPanel as the scan result. Later scans replace that result only when the entries differ.
 * The panel, its RiskActionItem and the rows of the group view all read risks, so they show
 * whatever the latest scan stored. Row actions either add a package to the user-added list and
 * notify the category's scan manager, or open the accessibility settings screen with that
 * package's entries highlighted.
 */
package accessibility.risk

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import com.oplus.securepay.scan.MibeDexHelp
import com.oplus.securepay.scan.ScanItemBase
import com.oplus.securepay.scan.ScanTypeBase
import com.oplus.securepay.secondaryhome.SecondaryHomeRiskDialog
import com.oplus.securepay.util.AppConfigUtils
import com.oplus.securepay.util.SecurePayLog
import com.oplus.securepay.util.SecurePayUtils
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import event.EventParams
import event.EventReporter
import app.securepay.main.PluralIds
import app.securepay.main.ResourceIds
import app.securepay.main.RiskDialogWrapper
import app.resources.Strings
import app.security.SecurityCategory
import app.security.SecurityItem
import app.security.SecurityScanManager
import app.risk.ui.AccessibilityRiskItemLayout
import app.risk.ui.RiskItemView

class AccessibilitySecureItem(context: Context?, securityCategory: SecurityCategory?) :
    SecurityItem(context, securityCategory) {

    /**
     * Built once in createGroupView and reused; detachFromParent refreshes it only if it was
     * created.
     */
    private var itemLayout: AccessibilityRiskItemLayout? = null
    /**
     * Last entries stored by scanItem; empty until the first scan, so getRisks, getRiskLabels and
     * filterRisksBy return nothing before then.
     */
    private var risks = listOf<String?>()
    /**
     * True only after a rescan found different entries; the first scan sets it to false.
     */
    private var changed = false

    override fun resetItems() {
        //do nothing
    }

    override fun getName(): String? =
        AccessibilitySecureItem::class.java.getSimpleName()
    override fun getKey(): String? =
        "shield"

    override fun getPriority(): Int =
        402
    override fun getRiskLevel(): Int =
        6
    override fun initItems() {
        //do nothing
    }

    /**
     * Example: a first scan finding two entries publishes a panel with noRisk false, sleeps, then
     * reports the event once. A later scan with the same two entries in the same order leaves the
     * result alone. The same entries reordered count as changed, because list equality is
     * order-sensitive.
     */
    override fun scanItem() {
        if (scanResult == null) {
            risks = collectRisks()
            changed = false
            setScanResult(RiskScanPanel(context, this, risks.isEmpty(), ""))

            // Blocks the calling thread for duration milliseconds after the result is set; rescans
            // skip this wait.
            SystemClock.sleep(duration.toLong())

            // Only the first scan reports; rescans never send this event, even when new entries
            // appear.
            if (!risks.isEmpty()) {
                EventReporter.report(
                    context,
                    "event_scan_smart_risk_action",
                    EventParams.ofLevel(riskLevel)
                )
            }
        } else {
            // a new result is only published when the risks changed
            val latestRisks = collectRisks()
            // The entries are compared, so swapping one entry for another also replaces the list in
            // risks; getRisks, filterRisksBy and the panel then show the current entries.
            changed = risks != latestRisks
            if (changed) {
                risks = latestRisks
                setScanResult(RiskScanPanel(context, this, risks.isEmpty(), ""))
            }
        }
    }

    private fun collectRisks(): MutableList<String?> {
        // Copies the white list, so later edits to it cannot change risks and the check in
        // scanItem compares against a fixed list.
        return ArrayList(MibeDexHelp.getRiskWhiteList())
    }

    override fun isNordeVia(): Boolean {
        return true
    }

    /**
     * Stores the wrapper in action before returning it, so the item keeps the last dialog built;
     * each call reloads every text from resources.
     */
    override fun createAction(): RiskDialogWrapper {
        val wrapper = RiskDialogWrapper(
            context,
            getHeaderText(),
            getSummaryText(),
            getDetailText(),
            createFixAction(),
            getFooterText(),
            createExitAction(),
            riskLevel
        )
        action = wrapper
        return wrapper
    }

    private fun createFixAction(): RiskDialogWrapper.RiskAction {
        return object : RiskDialogWrapper.RiskAction(
            RiskDialogWrapper.RiskChoice.FIX_RISK
        ) {
            override fun run() {
                startMainActivity()
            }
        }
    }

    private fun createExitAction(): RiskDialogWrapper.RiskAction {
        // The exit choice runs no code of its own here.
        return object : RiskDialogWrapper.RiskAction(RiskDialogWrapper.RiskChoice.EXIT_APP) {
            override fun run() {
                //do nothing
            }
        }
    }

    /**
     * Returns null, so this item supplies no secondary home dialog.
     */
    override fun createDialog(context: Context?): SecondaryHomeRiskDialog? {
        return null
    }

    private fun getHeaderText(): String {
        return context.getResources().getString(ResourceIds.accessibility_risk_dialog_header)
    }

    private fun getSummaryText(): String {
        return context.getResources().getString(ResourceIds.accessibility_risk_dialog_summary)
    }

    private fun getDetailText(): String {
        return context.getResources().getString(ResourceIds.accessibility_risk_dialog_detail)
    }

    private fun getFooterText(): String {
        return context.getResources().getString(ResourceIds.accessibility_risk_dialog_footer)
    }

    /**
     * The layout is created with the first context passed in. Later calls return the cached layout
     * even for another context, and its row factory keeps using that first context.
     */
    override fun createGroupView(context: Context): ViewGroup? {
        if (itemLayout == null) {
            itemLayout =
                AccessibilityRiskItemLayout(context, this) { riskItemId ->
                    this.buildItemView(
                        context,
                        riskItemId
                    )
                }
        }
        return itemLayout as AccessibilityRiskItemLayout
    }

    /**
     * Each row gets two callbacks: one asks for confirmation before adding the package to the
     * user-added list, the other opens settings with only that package's entries.
     */
    private fun buildItemView(context: Context, riskItemId: String): View {
        return RiskItemView(
            context,
            riskItemId,
            { showConfirmDialog(context, riskItemId) },
            {
                startAccessibilityActivity(
                    filterRisksBy(riskItemId)
                )
            })
    }

    /**
     * Example: for entries whose parsed package names are A, B, A, filtering by A returns the
     * first and third entries in their original order; a package with no match gives an empty
     * list.
     */
    private fun filterRisksBy(riskItemId: String?): MutableList<String?> {
        val result: MutableList<String?> = ArrayList<String?>()
        for (risk in risks) {
            val casu = AppConfigUtils.parseAppConfigItem(risk)
            if (casu.packageName == riskItemId) {
                result.add(risk)
            }
        }
        return result
    }

    override fun detachFromParent(view: View?) {
        super.detachFromParent(view)
        if (itemLayout != null) {
            itemLayout!!.refresh()
        }
    }

    /**
     * Always false, so this item reports itself as not showable.
     */
    override fun isShowable(): Boolean {
        return false
    }

    /**
     * The confirm button adds the row's package to the user list; the cancel button only dismisses
     * the dialog.
     */
    private fun showConfirmDialog(context: Context, riskItemId: String) {
        COUIAlertDialogBuilder(context).setPositiveButton(
            Strings.confirm,
            DialogInterface.OnClickListener { dialog, which ->
                addToWhitelist(
                    riskItemId,
                    context,
                    dialog,
                    which
                )
            }).setNegativeButton(
            ResourceIds.cancel,
            DialogInterface.OnClickListener { dialog, which -> dismissDialog(dialog, which) })
            .setMessage(ResourceIds.accessibility_whitelist_confirm_message)
            .setTitle(ResourceIds.accessibility_whitelist_confirm_title).show()
    }

    private fun addToWhitelist(
        packageName: String,
        context: Context,
        dialog: DialogInterface,
        which: Int
    ) {
        // The in-memory list changes at once while saving runs asynchronously, so the listener
        // notified below can run before the save finishes.
        MibeDexHelp.getUserAddWhiteList().add(packageName)
        MibeDexHelp.saveUserAddConfigAsync(context)

        // Listeners are notified only when the category has a scan manager, and the notification
        // carries the category title.
        val manager: SecurityScanManager? = category.getResult()
        if (manager != null) {
            manager.notifyListener(category.getTitle())
        }
    }

    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    // opens the accessibility settings with the given entries highlighted
    private fun startAccessibilityActivity(highlightedRisks: List<String?>) {
        // Any failure while building or starting the intent, such as no activity handling the
        // action, is logged under the class tag and not rethrown.
        runCatching {
            val intent = Intent("oplus.intent.action.settings.ACCESSIBILITY_DOWNLOAD")
            // The entries are copied into an ArrayList because putStringArrayListExtra takes only
            // that type.
            intent.putStringArrayListExtra(
                "fragment_args_highlight_list",
                ArrayList<String?>(highlightedRisks)
            )
            // The new-task flag lets startActivity work when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }.onFailure { e ->
            SecurePayLog.errorTagged(
                "AccessibilitySecureItem",
                "startAccessibilityActivity " + e.message
            )
        }
    }

    /**
     * Maps each entry to its parsed package name in order, keeping duplicates, so two entries for
     * one package give that name twice.
     */
    fun getRiskLabels(): MutableList<String?> {
        val labels: MutableList<String?> = mutableListOf<String?>()
        for (risk in risks) {
            val casu = AppConfigUtils.parseAppConfigItem(risk)
            labels.add(casu.packageName)
        }
        return labels
    }

    private inner class RiskActionItem(context: Context, securityItem: SecurityItem) :
        ScanItemBase(context, securityItem) {

        /**
         * Highlights all current entries, not one package, and always reports a count of 1.
         */
        override fun onScanResult(action: Any?, dialog: Context?, which: Int) {
            startAccessibilityActivity(getRisks())
            EventReporter.report(
                context,
                "event_scan_smart_risk_action",
                EventParams.ofLevelAndCount(
                    riskLevel,
                    1
                )
            )
        }

        /**
         * The title is always empty; only the summary comes from resources.
         */
        override fun getTitle(): String? {
            return ""
        }

        override fun getSummary(): String? {
            return context.getResources().getString(ResourceIds.accessibility_risk_item_summary)
        }
    }

    /**
     * noRisk is fixed from risks.isEmpty() at creation, while the text methods read getRisks()
     * when called, so they always reflect the latest list.
     */
    inner class RiskScanPanel(
        context: Context?,
        securityItem: SecurityItem?,
        noRisk: Boolean,
        extra: Any?
    ) :
        ScanTypeBase(context, securityItem, noRisk, extra) {
        override fun createScanItem(
            securityItem: SecurityItem
        ): ScanItemBase? {
            return RiskActionItem(context, securityItem)
        }

        /**
         * Names only the first entry's app. Example: one entry for app X gives the single-app
         * string with X's label; three entries give the multiple-app string, still with the label
         * of the first entry.
         */
        override fun getDisplayName(): String? {
            if (getRisks().isEmpty()) return ""
            val casu = AppConfigUtils.parseAppConfigItem(getRisks().get(0))

            val appName = SecurePayUtils.getAppLabel(context, casu.packageName)
            if (getRisks().size == 1) {
                return context.getResources().getString(ResourceIds.accessibility_risk_single_app, appName)
            } else {
                return context.getResources().getString(ResourceIds.accessibility_risk_multiple_apps, appName)
            }
        }

        override fun getTitleText(): String? {
            return context.getResources().getString(ResourceIds.accessibility_risk_title)
        }

        /**
         * The size serves as both the plural quantity and the format argument, so three entries
         * pick the plural form for 3 and show 3.
         */
        override fun getDetailText(): String? {
            if (getRisks().isEmpty()) return ""
            return context.getResources().getQuantityString(
                PluralIds.accessibility_risk_count,
                getRisks().size,
                getRisks().size
            )
        }

        override fun getActionText(): String? {
            return context.getResources().getString(ResourceIds.accessibility_risk_action)
        }
    }

    /**
     * Returns the stored list itself, not a copy; scanItem swaps in a new list when the entries
     * change.
     */
    fun getRisks(): List<String?> {
        return risks
    }

    companion object
}
