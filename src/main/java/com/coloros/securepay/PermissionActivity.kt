/*
 * Short-lived permission screen. onCreate flags a pending permission through DeviceUtils, enables
 * the secure window, broadcasts action.task.resume and schedules finish after 1000 ms. The
 * activity also finishes as soon as it stops, and onDestroy broadcasts action.task.activity.finish
 * and drops any pending finish.
 */
package com.coloros.securepay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import broadcast.BroadcastSender
import device.DeviceUtils
import ui.SecureWindowHelper
import util.TagLogger

class PermissionActivity : Activity() {
    private var handler: Handler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TagLogger.info(TAG, "onCreate")
        DeviceUtils.setPermissionPending(true)
        SecureWindowHelper.enable(this)
        val openSetting = Intent("action.task.resume")
        BroadcastSender.from(this).send(openSetting)
        // onCreate runs on the main thread, which has a looper, so the handler normally exists;
        // without one, no timed finish is scheduled.
        handler = if (Looper.myLooper() != null) {
            Handler(Looper.myLooper()!!)
        } else null
        handler?.postDelayed(Runnable { finish() }, 1000)
    }

    override fun onDestroy() {
        super.onDestroy()
        TagLogger.info(TAG, "onDestroy")
        val intentFinish = Intent("action.task.activity.finish")
        BroadcastSender.from(this).send(intentFinish)
        if (handler != null) {
            // Removes the delayed finish so it does not run after the activity is destroyed.
            handler!!.removeCallbacksAndMessages(null)
        }
    }

    override fun onStop() {
        super.onStop()
        TagLogger.info(TAG, "onStop")
        finish()
    }

    companion object {
        private const val TAG = "PermissionActivity"
    }
}
