/*
 * Hosts SecurityChannelFragment in the activity_scan_result layout, with the secure window enabled
 * until onDestroy. The title is set before the fragment is committed, so the fragment's
 * getPageTitle can read it, and is_first_to_guard_page is stored as true each time the screen is
 * created.
 */
package com.coloros.securepay

import android.os.Bundle
import ui.SecureWindowHelper
import util.ActivityHelper
import util.PrefsHelper

class SecurityChannelActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_result)
        SecureWindowHelper.enable(this)
        ActivityHelper.setupActivity(this)
        applyBottomPadding(findViewById(R.id.fragment_container))
        title = resources.getString(R.string.security_phone_shield)
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, SecurityChannelFragment()).commit()
        PrefsHelper.putBoolean(this, "is_first_to_guard_page", true)
    }

    override fun onDestroy() {
        super.onDestroy()
        SecureWindowHelper.disable(this)
    }
}
