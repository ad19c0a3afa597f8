/*
 * Shows a settings screen that lists a fixed set of bank apps, with installed ones first as switch
 * rows that turn a per-app shield on or off through a bound service, and uninstalled ones after
 * them as plain rows with a bundled icon. onCreateView fills bankList and then builds the rows, so
 * the list must be ready before refreshPreferences runs. onViewCreated then registers a
 * package-change receiver and binds the service. When a listed app changes, the receiver sets
 * needsRefresh and posts message 0 to the main-thread handler, which rebuilds the category. Switch
 * changes go to openMKey or closeMKey, which call the service and save the state through
 * AppListUpdater.
 */
package com.oplus.securepay

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import app.checklist.AppListStorage
import app.checklist.AppListUpdater
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import com.coui.appcompat.preference.COUIPreferenceCategory
import com.oplus.securepay.util.SecurePayLog
import com.oplus.securepay.util.SecurePayUtils
import com.oplus.securepay.widget.InstallAppPreference
import com.oplus.securepay.widget.SecurityChannelPreference
import com.oplus.securepay.widget.UnInstallAppPreference
import app.securepay.main.ApplicationItem
import app.securepay.main.ColorIds
import app.securepay.main.DimenIds2
import app.securepay.main.DrawableIds
import app.securepay.main.ResourceIds
import app.securepay.main.ToolbarPreferenceFragment
import mkey.MKeyService
import event.EventReporter
import app.resources.Style

class SecurityChannelFragment : ToolbarPreferenceFragment() {
    private var channelCategory: COUIPreferenceCategory? = null
    /**
     * Set by the receiver when a listed app changes. While it is true, later broadcasts are
     * ignored, and the next refreshPreferences clears it and removes every row so the list is
     * rebuilt.
     */
    private var needsRefresh = false
    private var installerReceiver: InstallerReceiver? = null
    private var mKeyService: MKeyService? = null
    private val bankList: MutableList<BankInfo> = ArrayList()
    /**
     * Bound to the main looper so that a refresh requested from a broadcast touches the preference
     * views on the UI thread; only message 0 is handled.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> refreshPreferences()
            }
        }
    }
    /**
     * The preference key is the package name set in refreshPreferences. A non-null value is
     * accepted by returning true: checked opens the shield at once, unchecked first asks for
     * confirmation. A null value rejects the change.
     */
    private val preferenceChangeListener =
        Preference.OnPreferenceChangeListener { preference: Preference, isChecked: Any? ->
            if (isChecked != null) {
                val packageName = preference.key
                val switchPref = preference as InstallAppPreference
                if ((isChecked as Boolean)) {
                    openMKey(packageName!!)
                } else {
                    showCloseConfirmDialog(packageName!!, switchPref)
                }
                return@OnPreferenceChangeListener true
            }
            return@OnPreferenceChangeListener false
        }


    /**
     * By the time this runs, the listener has already accepted the unchecked state.
     * shouldRestoreSwitch starts true, so any dismissal other than the positive button (cancel,
     * back, tapping outside) flips the switch back on through toggleSwitch. Only the positive
     * button turns the shield off.
     */
    private fun showCloseConfirmDialog(packageName: String, preference: InstallAppPreference) {

        val context = context ?: return
        val alertDialogBuilder = COUIAlertDialogBuilder(context, Style.closeConfirmDialogTheme)
        var shouldRestoreSwitch = true
        alertDialogBuilder.setTitle(ResourceIds.closeShieldDialogTitle)
        alertDialogBuilder.setPositiveButton(ResourceIds.closeShieldConfirm
        ) { dialog: DialogInterface?, which: Int ->
            closeMKey(packageName)
            shouldRestoreSwitch = false
        }
        alertDialogBuilder.setNegativeButton(ResourceIds.cancel
        ) { dialog: DialogInterface?, which: Int ->
            shouldRestoreSwitch = true
        }
        // Button handlers run before the dialog dismisses, so the flag already reflects the user's
        // choice when this listener checks it.
        alertDialogBuilder.setOnDismissListener { dialog: DialogInterface? ->
            if (shouldRestoreSwitch) {
                preference.toggleSwitch()
            }
        }
        alertDialogBuilder.show()
    }

    /**
     * Installed apps take their icon and label from the installed package and their switch state
     * from the stored shield state. Uninstalled apps get a bundled icon, the bank's own name and
     * an off state. Both sources return the icon at index 0 and the label at index 1.
     */
    private fun buildPreferenceItem(bank: BankInfo, isInstalled: Boolean): ApplicationItem {
        val pkg = bank.getPkg()
        val appInfo = if (isInstalled) {
            SecurePayUtils.getAppIconAndLabel(requireContext(), pkg, true)
        } else {
            loadBankIcon(pkg, bank.getName())
        }
        val icon = appInfo[0] as Drawable
        val label = appInfo[1] as String
        val isShieldActive = if (isInstalled) AppListUpdater.getShieldState(requireContext(), pkg, true) else false
        val title = if (isInstalled) ResourceIds.installedAppSummary else ResourceIds.notInstalledSummary
        return ApplicationItem(
            isInstalled,
            title,
            pkg,
            icon,
            label,
            isShieldActive
        )
    }

    /**
     * Maps a known package to its bundled drawable; any other package gets the default icon.
     */
    private fun getBankIconRes(packageName: String): Int {
        return when (packageName) {
            "com.bankofbeijing.mobilebanking" -> DrawableIds.bankIconBeijing
            "cn.com.lzb.mobilebank.per" -> DrawableIds.bankIconLzb
            "com.qdccb.bank" -> DrawableIds.bankIconQdccb
            "com.qhdbank.mobile" -> DrawableIds.bankIconQhd
            "com.yitong.gansu.mobilebank" -> DrawableIds.bankIconGansu
            else -> DrawableIds.bankIconDefault
        }
    }


    /**
     * Splits the banks by install status and sorts each group with AppListStorage.sortAppList,
     * then joins them installed first. For example, with five banks and two installed, positions
     * 0–1 are the sorted installed apps and 2–4 the sorted uninstalled ones.
     */
    private fun buildBankList(): List<ApplicationItem> {
        val installedList: MutableList<ApplicationItem> = ArrayList()
        val uninstalledList: MutableList<ApplicationItem> = ArrayList()
        for (bank in bankList) {
            if (SecurePayUtils.isPackageInstalled(requireContext(), bank.getPkg())) {
                installedList.add(buildPreferenceItem(bank, true))
            } else {
                uninstalledList.add(buildPreferenceItem(bank, false))
            }
        }
        val sortedInstalled = AppListStorage.sortAppList(installedList) as List<ApplicationItem>
        val sortedUninstalled = AppListStorage.sortAppList(uninstalledList) as List<ApplicationItem>
        val combined: MutableList<ApplicationItem> = sortedInstalled.toMutableList()
        // Inserting at index combined.size appends the uninstalled group after the installed one.
        combined.addAll(combined.size, sortedUninstalled)
        return combined
    }

    /**
     * Returns the icon and the bank name in the same two-slot layout as the installed-app lookup.
     * If the drawable cannot be loaded, slot 0 is null. Otherwise the icon is scaled to a
     * bankIconSize square, and if scaling throws IllegalArgumentException the unscaled drawable is
     * kept.
     */
    private fun loadBankIcon(packageName: String, bankName: String): Array<Any?> {
        val icon = getBankIconRes(packageName)
        var scaledIcon: Drawable? = ContextCompat.getDrawable(requireContext(), icon) ?: return arrayOf(null, bankName)
        val iconSize = requireContext().resources.getDimensionPixelSize(DimenIds2.bankIconSize)
        try {
            scaledIcon = SecurePayUtils.scaleDrawable(
                getContext(),
                scaledIcon,
                iconSize,
                iconSize
            )
        } catch (e: IllegalArgumentException) {
            SecurePayLog.errorTagged("SecurityChannelFragment", e.toString())
        }
        return arrayOf(scaledIcon, bankName)
    }


    /**
     * Clearing first keeps a second onCreateView from adding duplicate entries. The order here is
     * only the input order, since buildBankList sorts it. Names come from string resources, so the
     * fragment must be attached.
     */
    private fun initBankList() {
        bankList.clear()
        bankList.add(
            BankInfo(
                "com.qdccb.bank",
                getString(ResourceIds.bankNameQdccb)
            )
        )
        bankList.add(
            BankInfo(
                "cn.com.lzb.mobilebank.per",
                getString(ResourceIds.bankNameLzb)
            )
        )
        bankList.add(
            BankInfo(
                "com.yitong.gansu.mobilebank",
                getString(ResourceIds.bankNameGansu)
            )
        )
        bankList.add(
            BankInfo(
                "com.bankofbeijing.mobilebanking",
                getString(ResourceIds.bankNameBeijing)
            )
        )
        bankList.add(
            BankInfo(
                "com.qhdbank.mobile",
                getString(ResourceIds.bankNameQhd)
            )
        )
    }

    /**
     * Returns early if the category key was not found. Rows are keyed by package name, and an
     * existing row with that key is left untouched. Without the removeAll below, an app that
     * changed install state would therefore keep its old row type and state.
     */
    private fun refreshPreferences() {
        val category = channelCategory ?: return
        category.title = resources.getString(ResourceIds.supportChannelListTitle)
        val appList = buildBankList()
        SecurePayLog.debugTagged("SecurityChannelFragment", "list.size = " + appList.size)
        if (needsRefresh) {
            needsRefresh = false
            category.removeAll()
        }
        for (item in appList) {
            if (item.isTrusted) {
                var preference =
                    category.findPreference<InstallAppPreference>(item.packageName)
                if (preference == null) {
                    val switchPref = InstallAppPreference(activity)
                    category.addPreference(switchPref)
                    preference = switchPref
                    preference.setChecked(item.isChecked)
                    preference.setKey(item.packageName)
                    preference.setIcon(item.icon)
                    preference.setTitle(item.summary)
                    preference.setSummary(resources.getString(item.level))
                    preference.setOnPreferenceChangeListener(preferenceChangeListener)
                    SecurePayLog.debugTagged(
                        "SecurityChannelFragment",
                        "addPreference,name = " + item.summary
                    )
                    // A newly added switch row pushes its stored state to the service so the two
                    // agree. Both calls do nothing until the service is connected.
                    if (item.isChecked) {
                        openMKey(item.packageName)
                    } else {
                        closeMKey(item.packageName)
                    }
                }
            } else {
                var preference =
                    category.findPreference<UnInstallAppPreference>(item.packageName)
                if (preference == null) {
                    // Uninstalled rows get no change listener, so they carry no shield action.
                    preference = UnInstallAppPreference(
                        activity
                    )
                    category.addPreference(preference)
                    preference.setKey(item.packageName)
                    preference.setIcon(item.icon)
                    preference.setTitle(item.summary)
                    preference.setSummary(resources.getString(item.level))
                    SecurePayLog.debugTagged(
                        "SecurityChannelFragment",
                        "addPreference,name = " + item.summary
                    )
                }
            }
        }
    }

    /**
     * asInterface turns the binder into the service interface; a null result is only logged. After
     * a disconnect, mKeyService is null, so openMKey and closeMKey do nothing until a new
     * connection arrives.
     */
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, iBinder: IBinder) {
            mKeyService = MKeyService.Stub.asInterface(iBinder)
            if (mKeyService == null) {
                SecurePayLog.debugTagged("SecurityChannelFragment", "Service null")
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            SecurePayLog.debugTagged("SecurityChannelFragment", "Service disconnected")
            mKeyService = null
        }
    }

    /**
     * Linear search by package name; the receiver uses it to ignore broadcasts for apps that are
     * not in the list.
     */
    private fun isBankPackage(packageName: String): Boolean {
        for (bank in bankList) {
            if (bank.getPkg() == packageName) {
                return true
            }
        }
        return false
    }

    /**
     * 已安装应用状态变化监听
     */
    inner class InstallerReceiver : BroadcastReceiver() {
        /**
         * Package broadcasts carry a data URI of the form package:<name>, and schemeSpecificPart
         * gives the name. removeMessages ensures that at most one refresh is pending. The
         * needsRefresh check collapses a burst of broadcasts (an update can send removed, added
         * and replaced) into one rebuild.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val packageName = intent.data!!.schemeSpecificPart
            val action = intent.action
            if (action != null) {
                when (action) {
                    "android.intent.action.PACKAGE_ADDED", "android.intent.action.PACKAGE_REMOVED", "android.intent.action.PACKAGE_REPLACED" ->
                        if (isBankPackage(packageName!!) && !needsRefresh) {
                            needsRefresh = true
                            handler.removeMessages(0)
                            handler.sendEmptyMessage(0)
                        }
                }
            }
        }
    }

    /**
     * The null check keeps a second call from registering another receiver.
     */
    private fun registerInstallReceiver() {
        if (installerReceiver != null) return
        installerReceiver = InstallerReceiver()
        val filter = IntentFilter()
        filter.addAction("android.intent.action.PACKAGE_ADDED")
        filter.addAction("android.intent.action.PACKAGE_REMOVED")
        filter.addAction("android.intent.action.PACKAGE_REPLACED")
        // Without the "package" data scheme, the filter would not match these package broadcasts,
        // since they carry a package: data URI.
        filter.addDataScheme("package")
        requireContext().registerReceiver(installerReceiver, filter)
    }

    private fun unbindShieldService() {
        try {
            requireContext().unbindService(serviceConnection)
        } catch (e: SecurityException) {
            SecurePayLog.errorTagged("SecurityChannelFragment", "[unbindShieldService]:unbind not found service")
        }
    }

    /**
     * The intent names the service's package explicitly, and BIND_AUTO_CREATE starts the service
     * if it is not running. The connection arrives later through serviceConnection, so mKeyService
     * is still null right after this call.
     */
    private fun bindShieldService() {
        val intent = Intent("cn.rockycore.action.manager.mkey")
        intent.setPackage("cn.rockycore.mkey")
        try {
            requireContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
            SecurePayLog.debugTagged("SecurityChannelFragment", "bindService success")
        } catch (e: SecurityException) {
            SecurePayLog.errorTagged("SecurityChannelFragment", "bind not found service")
        }
    }

    /**
     * Unregisters only if registerInstallReceiver ran, pairing the registration made in
     * onViewCreated.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (installerReceiver != null) {
            requireContext().unregisterReceiver(installerReceiver)
        }
    }

    /**
     * Releases the binding made in onViewCreated when the fragment leaves its activity.
     */
    override fun onDetach() {
        super.onDetach()
        unbindShieldService()
    }

    /**
     * The service result is only logged, and the state is saved as on whether or not isSuccess is
     * true. Nothing is saved while the service is not connected.
     */
    fun openMKey(packageName: String) {
        if (mKeyService != null) {
            val isSuccess = mKeyService!!.openKey(packageName)
            AppListUpdater.saveShieldState(getContext(), packageName, true)
            SecurePayLog.debugTagged(
                "SecurityChannelFragment",
                "[openMKey]packageName=$packageName，isSuccess=$isSuccess"
            )
        }
    }

    /**
     * Mirrors openMKey: the state is saved as off regardless of isSuccess, and nothing happens
     * while the service is not connected.
     */
    fun closeMKey(packageName: String) {
        if (mKeyService != null) {
            val isSuccess = mKeyService!!.closeKey(packageName)
            AppListUpdater.saveShieldState(getContext(), packageName, false)
            SecurePayLog.debugTagged(
                "SecurityChannelFragment",
                "[closeMKey]packageName=$packageName，isSuccess=$isSuccess"
            )
        }
    }

    /**
     * Registers the receiver before binding, then reports a page-view event.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerInstallReceiver()
        bindShieldService()
        EventReporter.report(
            requireContext(),
            "event_view_phone_shield_page",
            null
        )
    }

    /**
     * Loads the preference layout that holds the "preference_channel_view" and
     * "support_channel_list" keys looked up in onCreateView.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        addPreferencesFromResource(ColorIds.securityChannelPreferences)
    }

    /**
     * If the activity or its title is null, toString gives the text "null".
     */
    override fun getToolbarTitle(): String {
        return activity?.title.toString()
    }

    /**
     * The order matters. bankList is filled and the category is looked up before the first
     * refreshPreferences, which would otherwise build an empty list or return early.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        initBankList()
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val headerPref = findPreference<SecurityChannelPreference>(
            "preference_channel_view"
        )
        headerPref?.setIconType("shield")
        channelCategory = findPreference("support_channel_list")
        refreshPreferences()
        return view
    }


    /**
     * Holds one bank's package name and display name. Equality and hashing use both fields, so two
     * entries with the same package but different names count as different.
     */
    class BankInfo(pkg: String, name: String) {
        private val pkg: String
        private val name: String

        init {
            this.pkg = pkg
            this.name = name
        }

        fun getName(): String {
            return name
        }

        fun getPkg(): String {
            return pkg
        }

        override fun equals(o: Any?): Boolean {
            if (this === o) return true
            if (o !is BankInfo) return false

            if (pkg != o.pkg) return false
            return if (name != o.name) false else true
        }

        override fun hashCode(): Int {
            var result = pkg.hashCode()
            // Combines the two field hashes with the usual multiply-by-31 scheme, consistent with
            // equals.
            result = 31 * result + name.hashCode()
            return result
        }

        override fun toString(): String {
            return "BankInfo(pkg=$pkg, name=$name)"
        }
    }

    companion object {
    }
}
