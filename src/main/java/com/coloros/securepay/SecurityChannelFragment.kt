/*
 * Preference screen that lists a fixed set of banking apps and lets the user turn protection on or
 * off for each installed one through a bound MKeyService. onCreateView builds the bank list and
 * fills the support_channel_list category, with installed apps first as switches and missing apps
 * after them as plain entries. onViewCreated then registers a package-change receiver and binds
 * the service. A switch change calls the service's enable or disable and records the state in
 * AppStateStore, with a confirmation dialog before protection is turned off. Installing, removing
 * or replacing a listed app posts a message to a main-thread handler that rebuilds the category.
 */
package com.coloros.securepay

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
import com.coloros.securepay.widget.InstallAppPreference
import com.coloros.securepay.widget.SecurityChannelPreference
import com.coloros.securepay.widget.UnInstallAppPreference
import com.coui.appcompat.preference.COUIPreferenceCategory
import dialog.AlertDialogBuilder
import mkey.MKeyService
import stats.StatsHelper
import store.AppListStore
import store.AppStateStore
import ui.BasePreferenceFragment
import ui.ProtectApp
import util.AppChecks
import util.AppLogger
import util.TagLogger

class SecurityChannelFragment : BasePreferenceFragment() {

    /**
     * Null until onServiceConnected runs and again after a disconnect; while it is null, openMKey
     * and closeMKey do nothing.
     */
    private var mKeyService: MKeyService? = null
    /**
     * Set by InstallerReceiver when a listed package changes. It makes refreshPreferences clear
     * the category before adding entries, and it blocks further messages until that refresh has
     * run.
     */
    private var needRefresh = false

    /**
     * Package and label of every bank shown. initBankList fills it, and it is read both when
     * entries are built and when package broadcasts are filtered.
     */
    private val bankList = mutableListOf<BankInfo>()

    private var channelCategory: COUIPreferenceCategory? = null
    private var installerReceiver: InstallerReceiver? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        addPreferencesFromResource(R.xml.pref_screen_security_channel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Filled before super.onCreateView so that refreshPreferences below already has the list.
        initBankList()

        val view = super.onCreateView(inflater, container, savedInstanceState)
        val preferenceChannel = findPreference<SecurityChannelPreference>("preference_channel_view")
        preferenceChannel?.setType("shield")
        channelCategory = findPreference("support_channel_list")
        // Runs before bindShieldService, so mKeyService is still null and the open or close calls
        // inside refreshPreferences have no effect on this first pass.
        refreshPreferences()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerInstallReceiver()
        bindShieldService()
        StatsHelper.trackEvent(appContext, "event_view_phone_shield_page", null)
    }

    override fun getPageTitle(): String {
        // SecurityChannelActivity sets its title before it commits this fragment, so the title is
        // already in place when it is read here.
        return activity?.title.toString()
    }


    override fun C0() {
        super.C0()
        unbindShieldService()
    }

    private fun bindShieldService() {
        // The target package is set explicitly because Android rejects implicit intents passed to
        // bindService.
        val intent = Intent("cn.rockycore.action.manager.mkey").apply {
            setPackage("cn.rockycore.mkey")
        }
        try {
            // BIND_AUTO_CREATE starts the service if it is not running, and the binder arrives
            // later through serviceConnection.
            appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
            TagLogger.info(TAG, "bindService success")
        } catch (error: SecurityException) {
            TagLogger.warn(TAG, "bind not found service")
        }
    }

    private fun unbindShieldService() {
        try {
            appContext.unbindService(serviceConnection)
        } catch (error: SecurityException) {
            AppLogger.info("[unbindShieldService]:unbind not found service")
        }
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // asInterface wraps the binder in the service interface; a null result leaves
            // mKeyService null, so later calls are skipped.
            mKeyService = MKeyService.Stub.asInterface(service)
            if (mKeyService == null) {
                TagLogger.info(TAG, "Service null")
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            TagLogger.info(TAG, "Service disconnected")
            mKeyService = null
        }
    }

    private val preferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
        var isSuccess = true
        newValue?.let {
            val pkg = preference.key
            // This cast holds because refreshPreferences attaches this listener only to
            // InstallAppPreference switches.
            val switch = preference as InstallAppPreference
            // Turning a switch off goes through the confirmation dialog, while turning it on
            // enables protection at once. In both cases the listener returns true, so the switch
            // shows the new state immediately.
            if (!(it as Boolean)) {
                showCloseDialog(pkg, switch)
            } else {
                openMKey(pkg)
            }
        } ?: run {
            isSuccess = false
        }
        isSuccess
    }

    private fun showCloseDialog(pkg: String, switch: InstallAppPreference) {
        context?.let {
            // Stays true unless the positive button runs, so any other dismissal flips the switch
            // back on. Example: the user turns the switch off, the listener returns true and the
            // switch shows off, then the user taps the negative button; isChecked is still true,
            // and toggleState restores the switch to on.
            var isChecked = true
            val builder = AlertDialogBuilder(it, R.style.COUIAlertDialog_Bottom)
            builder.setMessage(R.string.dialog_security_category_shield_close_description)
            builder.setPositiveButton(R.string.confirm_to_close) { _: DialogInterface, _: Int ->
                closeMKey(pkg)
                isChecked = false
            }
            builder.setNegativeButton(R.string.permission_dialog_negative_button) { _: DialogInterface, _: Int ->
                isChecked = true
            }
            // 未确认关闭时，恢复开关状态
            builder.setOnDismissListener { if (isChecked) switch.toggleState() }
            builder.show()
        }
    }

    override fun A0() {
        super.A0()
        installerReceiver?.let { appContext.unregisterReceiver(it) }
    }

    fun closeMKey(packageName: String) {
        mKeyService?.let {
            // The stored state is written whatever enable or disable returns; isSuccess is only
            // logged.
            val isSuccess = it.disable(packageName)
            AppStateStore.setProtected(context, packageName, false)
            TagLogger.info(TAG, "[closeMKey]packageName=${packageName}，isSuccess=${isSuccess}")
        }
    }

    fun openMKey(packageName: String) {
        mKeyService?.let {
            // As in closeMKey, nothing happens without a connected service, and the store is
            // updated regardless of the result.
            val isSuccess = it.enable(packageName)
            AppStateStore.setProtected(context, packageName, true)
            TagLogger.info(TAG, "[openMKey]packageName=${packageName}，isSuccess=${isSuccess}")
        }
    }

    /**
     * 银行信息数据类，包含包名和应用名称
     */
    data class BankInfo(val pkg: String, val name: String)

    /**
     * 初始化银行列表
     */
    private fun initBankList() {
        /**
         * Cleared first so that repeated onCreateView calls do not add duplicate banks.
         */
        bankList.clear()

        bankList.add(BankInfo("com.qdccb.bank", getString(R.string.bank_pkg_qdccb)))
        bankList.add(BankInfo("cn.com.lzb.mobilebank.per", getString(R.string.bank_pkg_lzb)))
        bankList.add(BankInfo("com.yitong.gansu.mobilebank", getString(R.string.bank_pkg_gansu)))
        bankList.add(BankInfo("com.bankofbeijing.mobilebanking", getString(R.string.bank_pkg_bankofbeijing)))
        bankList.add(BankInfo("com.qhdbank.mobile", getString(R.string.bank_pkg_qhdbank)))
    }

    private fun buildBankItem(bank: BankInfo, installed: Boolean): ProtectApp {
        // Installed apps take their icon and label from AppChecks.loadIcon, and missing apps use a
        // bundled drawable with the label from resources. Both results are destructured into two
        // values and cast below.
        val (icon, name) = if (installed) {
            AppChecks.loadIcon(appContext, bank.pkg, true)
        } else {
            loadAppIcon(bank.pkg, bank.name)
        }
        // Missing apps are always reported as not protected; for installed apps the state is read
        // from AppStateStore, with true passed as the third argument.
        val isProtected = if (installed) {
            AppStateStore.isProtected(appContext, bank.pkg, true)
        } else false
        val summary = if (installed) R.string.security_category_shield_on else R.string.not_installed
        return ProtectApp(installed, summary, bank.pkg, icon as Drawable, name as String, isProtected)
    }

    /**
     * 构建银行应用列表，已安装的排在未安装的之前
     */
    private fun buildBankList(): MutableList<ProtectApp> {
        val installedBanks = mutableListOf<ProtectApp>()
        val notInstalledBanks = mutableListOf<ProtectApp>()

        for (bank in bankList) {
            if (AppChecks.isInstalled(appContext, bank.pkg)) {
                installedBanks.add(buildBankItem(bank, true))
            } else {
                notInstalledBanks.add(buildBankItem(bank, false))
            }
        }

        // Each group is sorted separately, and then the missing group is appended, because
        // inserting at size adds to the end. Example: with two installed and three missing banks,
        // indices 0 to 1 hold the installed banks and indices 2 to 4 hold the missing ones.
        val sortedInstalled = AppListStore.sortList(installedBanks)
        val sortedNotInstalled = AppListStore.sortList(notInstalledBanks)
        sortedInstalled.addAll(sortedInstalled.size, sortedNotInstalled)
        return sortedInstalled
    }

    private fun loadAppIcon(packageName: String, label: String): Array<Any?> {
        // Each listed bank has its own drawable, and any other package falls back to bank_default.
        var iconRes = 0
        when (packageName) {
            "com.qdccb.bank" ->
                iconRes = R.drawable.bank_qdccb
            "com.yitong.gansu.mobilebank" ->
                iconRes = R.drawable.bank_gansu
            "cn.com.lzb.mobilebank.per" ->
                iconRes = R.drawable.bank_permissioncontroller
            "com.qhdbank.mobile" ->
                iconRes = R.drawable.bank_qhdbank
            "com.bankofbeijing.mobilebanking" ->
                iconRes = R.drawable.bank_bankofbeijing
            else ->
                iconRes = R.drawable.bank_default
        }

        var diconkable: Drawable? = ContextCompat.getDrawable(appContext, iconRes)
        if (diconkable != null) {
            // Scaled to the app_icon_size dimension for both width and height. If resizing throws
            // IllegalArgumentException, the unscaled drawable is kept, and a null drawable is
            // returned unchanged.
            val iconSize = appContext.resources.getDimensionPixelSize(R.dimen.app_icon_size)
            try {
                diconkable = AppChecks.resizeIcon(context, diconkable, iconSize, iconSize)
            } catch (e: IllegalArgumentException) {
                AppLogger.error(e.toString())
            }
        }
        // Returns the same two-value shape that buildBankItem destructures, with the drawable
        // first and the label second.
        return arrayOf(diconkable, label)
    }

    private fun refreshPreferences() {
        // Returns without changes if the preference XML has no support_channel_list category.
        val category = channelCategory ?: return
        category.title = resources.getString(R.string.support_mobile_phone_shield_service)

        val list = buildBankList()
        TagLogger.info(TAG, "list.size = ${list.size}")

        // After a package change the category is emptied, so entries are rebuilt with the current
        // install state; otherwise existing entries are kept.
        if (needRefresh) {
            needRefresh = false
            category.removeAll()
        }

        for (item in list) {
            if (item.getInstalled()) {
                // Entries are keyed by package name, so a bank that already has an entry is
                // skipped rather than added twice.
                if (category.findPreference<InstallAppPreference>(item.getPackageName()) == null) {
                    val switch = InstallAppPreference(activity)
                    // The preference is added to the category before its fields are set, and the
                    // listener is attached last, so setting isChecked here does not trigger it.
                    category.addPreference(switch)
                    switch.isChecked = item.getEnabled()
                    switch.key = item.getPackageName()
                    switch.icon = item.getIcon()
                    switch.title = item.getLabel()
                    switch.summary = resources.getString(item.getSummaryRes())
                    switch.onPreferenceChangeListener = preferenceChangeListener
                    TagLogger.info(TAG, "addPreference,name = ${item.getLabel()}")
                    // Sends the stored protection state to the service for each newly added
                    // switch.
                    if (item.getEnabled()) {
                        openMKey(item.getPackageName())
                    } else {
                        closeMKey(item.getPackageName())
                    }
                }
            } else {
                if (category.findPreference<UnInstallAppPreference>(item.getPackageName()) == null) {
                    val register = UnInstallAppPreference(activity)
                    category.addPreference(register)
                    register.key = item.getPackageName()
                    register.icon = item.getIcon()
                    register.title = item.getLabel()
                    register.summary = resources.getString(item.getSummaryRes())
                    TagLogger.info(TAG, "addPreference,name = ${item.getLabel()}")
                }
            }
        }
    }

    /**
     * 判断包名是否在银行列表中
     */
    private fun containsBankPackage(packageName: String): Boolean {
        return bankList.any { it.pkg == packageName }
    }

    inner class InstallerReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Package broadcasts carry a package: URI whose scheme-specific part is the package
            // name.
            val data = intent.data!!
            val packageName = data.schemeSpecificPart
            intent.action?.let { action ->
                if (Intent.ACTION_PACKAGE_ADDED == action
                    || Intent.ACTION_PACKAGE_REMOVED == action
                    || Intent.ACTION_PACKAGE_REPLACED == action
                ) {
                    // Only changes to listed banks trigger a refresh; other packages are ignored.
                    if (containsBankPackage(packageName)) {
                        // While a refresh is pending, later broadcasts add nothing, and calling
                        // removeMessages before sending keeps at most one message queued.
                        if (!needRefresh) {
                            needRefresh = true
                            handler.removeMessages(0)
                            handler.sendEmptyMessage(0)
                        }
                    }
                }
            }
        }
    }

    /**
     * Bound to the main looper, so refreshPreferences runs on the UI thread even though the
     * receiver triggers it.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> refreshPreferences()
            }
        }
    }

    private fun registerInstallReceiver() {
        // This guard keeps a second call from registering a second receiver.
        if (installerReceiver != null) return
        installerReceiver = InstallerReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED)
        // Package broadcasts carry package: URIs, so without this data scheme the filter would
        // match none of them.
        intentFilter.addDataScheme("package")
        appContext.registerReceiver(installerReceiver, intentFilter)
    }

    companion object {
        private const val TAG = "SecurityChannelFragment"
    }
}
