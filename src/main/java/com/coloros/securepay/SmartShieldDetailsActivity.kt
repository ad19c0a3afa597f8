/*
 * Hosts SmartShieldFragment in the shared activity_scan_result layout. onCreate enables the secure
 * window, pads the container above the navigation bar and swaps the fragment in, and onDestroy
 * disables the secure window.
 */
package com.coloros.securepay

import android.os.Bundle
import ui.SecureWindowHelper
import ui.SmartShieldFragment
import util.ActivityHelper

class SmartShieldDetailsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_result)
        SecureWindowHelper.enable(this)
        ActivityHelper.setupActivity(this)
        applyBottomPadding(findViewById(R.id.fragment_container))
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, SmartShieldFragment()).commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        SecureWindowHelper.disable(this)
    }
}
