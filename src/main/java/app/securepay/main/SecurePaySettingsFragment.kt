/*
 * Settings screen with one switch preference that turns the secure pay feature on and off, plus a
 * toolbar whose navigation button closes the activity. onResume reads the switch from
 * SettingStateUtil, and the change listener, the dialog buttons and the back key write it back.
 * Turning the switch on is accepted at once. Turning it off is refused and opens a non-cancelable
 * dialog, whose choice sets both the stored state and the switch display. The toolbar is looked up
 * in onCreateView and restyled after every configuration change.
 */
package app.securepay.main

import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import com.coui.appcompat.preference.COUISwitchPreference
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.securepay.R
import com.oplus.securepay.util.ActivityUtils
import com.oplus.securepay.util.FastClickGuard
import com.oplus.securepay.util.SettingStateUtil

/**
 * @className SecurePaySettingsFragment
 * @describe Preference 设置页（toolbar 返回键 + 开关偏好）
 */
class SecurePaySettingsFragment : ToolbarPreferenceFragment() {

    /**
     * These handlers take the fragment as an explicit parameter; the listeners built in the
     * instance pass this.
     */
    companion object {
        private fun onSwitchChanged(
            fragment: SecurePaySettingsFragment,
            preference: Preference,
            newValue: Any,
        ): Boolean {
            val isEnabled = newValue as Boolean
            // The stored state is written as enabled on every change, a switch-off attempt
            // included, so the feature is stored as off only through the dialog's positive button.
            SettingStateUtil.setSecurePayEnabled(fragment.requireContext(), true)
            if (isEnabled) return true
            // When isFastClick reports true, no dialog appears, yet the change is still refused
            // and the switch stays on.
            if (!FastClickGuard.isFastClick()) {
                fragment.showSecurePayDialog()
            }
            return false  // 拒绝本次变更，开关保持开启，由 Dialog 的选择决定最终状态
        }

        private fun onNavigationClick(fragment: SecurePaySettingsFragment, v: View) {
            fragment.requireActivity().finish()
        }

        /**
         * Bound to the dialog's positive button: stores the feature as disabled and closes the
         * dialog.
         */
        private fun onEnableDialogCancel(fragment: SecurePaySettingsFragment, dialog: DialogInterface, which: Int) {
            SettingStateUtil.setSecurePayEnabled(fragment.requireContext(), false)
            fragment.secureSwitchPreference?.isChecked = false   // 确认关闭：开关同步显示为关闭
            fragment.alertDialog?.dismiss()
        }

        /**
         * Bound to the negative button: cancels the pending switch-off by rechecking the switch
         * and storing enabled again.
         */
        private fun onDisableDialogCancel(fragment: SecurePaySettingsFragment, dialog: DialogInterface, which: Int) {
            fragment.secureSwitchPreference?.isChecked = true  // 取消：保持开启，恢复开关显示
            fragment.alertDialog?.dismiss()
            SettingStateUtil.setSecurePayEnabled(fragment.requireContext(), true)
        }
    }

    private var toolbar2: COUIToolbar? = null
    /**
     * Kept as a field so the button handlers and the back-key listener can dismiss the dialog.
     */
    private var alertDialog: AlertDialog? = null
    private var alertDialogBuilder: COUIAlertDialogBuilder? = null
    private var secureSwitchPreference: COUISwitchPreference? = null

    override fun getToolbarTitle(): String = activity?.title.toString()

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        addPreferencesFromResource(R.xml.preference_options)
        initSwitchPreference()
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the stored state each time the page returns, so the switch matches changes made
        // while the page was hidden.
        secureSwitchPreference?.isChecked = SettingStateUtil.isSecurePayEnabled(requireContext())
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateToolbarStyle()
    }

    override fun onCreateView(
        inflater: android.view.LayoutInflater,
        container: android.view.ViewGroup?,
        savedInstanceState: Bundle?,
    ): android.view.View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The toolbar lives in the view built by super, so it is looked up after inflation.
        initToolbar(view)
        return view
    }

    private fun initSwitchPreference() {
        // Must run after addPreferencesFromResource; if the lookup finds nothing, no listener is
        // attached and the switch stays null.
        secureSwitchPreference = findPreference<Preference>("secure_pay_enable") as COUISwitchPreference?
        secureSwitchPreference?.setOnPreferenceChangeListener { preference, newValue -> onSwitchChanged(this, preference, newValue) }
    }

    private fun initToolbar(root: View) {
        headerView?.visibility = View.VISIBLE
        toolbar2 = root.findViewById(R.id.search_action_mode_toolbar)
        toolbar2?.let { tb ->
            tb.setBackgroundColor(tb.resources.getColor(android.R.color.transparent, null))
            tb.setNavigationOnClickListener { v -> onNavigationClick(this, v) }
            updateToolbarStyle()
        }
    }

    private fun updateToolbarStyle() {
        // Returns without effect when called before the toolbar is found, e.g. a configuration
        // change with no view yet.
        val tb = toolbar2 ?: return
        // In the flexible configuration the back arrow is removed and the title centred; otherwise
        // the arrow is restored and the title left-aligned, and each branch sets its own app bar
        // colour.
        if (ActivityUtils.isFlexibleConfigSuitable(tb.resources.configuration)) {
            tb.navigationIcon = null
            tb.setIsTitleCenterStyle(true)
            appBarLayout?.setBackgroundColor(tb.resources.getColor(com.oplus.securepay.R.color.sau_color_e1ffffff, null))
        } else {
            tb.setNavigationIcon(com.oplus.securepay.R.drawable.coui_back_arrow)
            tb.setIsTitleCenterStyle(false)
            appBarLayout?.setBackgroundColor(tb.resources.getColor(com.oplus.securepay.R.color.coui_appbar_list_color, null))
        }
    }

    private fun showSecurePayDialog() {
        val ctx = this.context ?: return
        alertDialogBuilder = COUIAlertDialogBuilder(ctx).apply {
            setTitle(getString(R.string.secure_pay_disabled_dialog_title))
            setMessage(getString(R.string.secure_pay_disabled_dialog_content))
            // Not cancelable, so touching outside cannot dismiss it; the key listener below
            // handles back explicitly.
            setCancelable(false)
            setPositiveButton(getString(com.oplus.securepay.R.string.secure_pay_disable_dialog_enable)) { d, w -> onEnableDialogCancel(this@SecurePaySettingsFragment, d, w) }
            setNegativeButton(R.string.dialog_msg_to_open) { d, w -> onDisableDialogCancel(this@SecurePaySettingsFragment, d, w) }
        }
        alertDialog = alertDialogBuilder?.create()
        alertDialog?.show()
        // Back is acted on at key-up only and treated like the negative button: store enabled,
        // recheck the switch, dismiss. Returning true consumes the event, and other keys fall
        // through.
        alertDialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
                SettingStateUtil.setSecurePayEnabled(this@SecurePaySettingsFragment.requireContext(), true)
                secureSwitchPreference?.isChecked = true
                alertDialog?.dismiss()
                true
            } else {
                false
            }
        }
    }
}
