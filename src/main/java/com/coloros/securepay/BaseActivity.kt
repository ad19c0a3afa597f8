/*
 * Base for the app's AppCompat screens: onCreate connects an ActivityDelegate to this host, then
 * picks the screen orientation from the device type and the rotation settings. When auto-rotate is
 * on and the device is not foldable, an OrientationObserver is registered with
 * OrientationController, so later changes update requestedOrientation, and onDestroy unregisters
 * it. Subclasses call applyBottomPadding after setContentView to keep their content above a button
 * navigation bar.
 */
package com.coloros.securepay

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import delegate.ActivityDelegate
import delegate.DelegateHost
import device.DeviceUtils
import orientation.OrientationController
import util.NavigationHelper
import java.lang.ref.WeakReference

abstract class BaseActivity : AppCompatActivity(), DelegateHost {
    private lateinit var activityDelegate: ActivityDelegate

    /**
     * Listener that OrientationController calls with its own orientation value, which is converted
     * to an ActivityInfo constant before it is applied.
     */
    class OrientationObserver(private val activity: Activity) : OrientationController.OrientationListener {
        private val activityRef: WeakReference<Activity> = WeakReference(activity)
        override fun onOrientationChanged(orientation: Int) {
            // Reads the activity through the weak reference and does nothing once that reference
            // has been cleared.
            val activity = activityRef.get()
            if (null != activity) {
                activity.requestedOrientation = OrientationController.toActivityOrientation(orientation)
            }
        }
    }

    private lateinit var orientationObserver: OrientationObserver

    protected fun applyBottomPadding(contentView: View?) {
        // With button navigation the content is lifted by the navigation bar height, and with
        // gesture navigation no padding is added. The call also sets left, top and right padding
        // to 0, and a null view is skipped.
        val padding = if (!NavigationHelper.isGestureNavigation(this)) NavigationHelper.getNavigationBarHeight(this) else 0
        contentView?.setPadding(0, 0, 0, padding)
    }

    /**
     * Lint flags activities that force portrait, which the last branch below does.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        activityDelegate = ActivityDelegate(this)
        super.onCreate(savedInstanceState)
        activityDelegate.attach(H())
        com.coui.appcompat.theme.a_2.h().a(this)
        OrientationController.initialize()
        // Three cases: auto-rotate on a non-foldable device follows the saved orientation and
        // tracks later changes, other landscape devices use the user orientation, and all
        // remaining devices are locked to portrait.
        if (OrientationController.isAutoRotateEnabled() && !DeviceUtils.isFoldDevice()) {
            requestedOrientation = OrientationController.toActivityOrientation(OrientationController.getSavedOrientation())
            orientationObserver = OrientationObserver(this)
            OrientationController.addListener(orientationObserver)
        } else if (DeviceUtils.isLandscapeDevice()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The observer is only initialized in the auto-rotate branch of onCreate,
        // and reading an unset lateinit throws.
        if (::orientationObserver.isInitialized) {
            OrientationController.removeListener(orientationObserver)
        }
    }

    override fun getOrientationMode(): Int {
        return 1
    }

    override fun isSwipeBackEnabled(): Boolean {
        return true
    }

    override fun isStatusBarTintEnabled(): Boolean {
        return true
    }
}
