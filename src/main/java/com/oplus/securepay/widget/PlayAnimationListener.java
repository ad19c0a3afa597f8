/*
 * Listener for the scan icon's slide-in animation. When the animation starts, it posts a task to
 * the owner's main-thread handler that runs 1030 ms later. The task records that the icon
 * animation has played and sets the safe or risk drawable, chosen from the owner's latest result.
 */
package com.oplus.securepay.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.ImageView;

import com.oplus.securepay.util.SecurePayLog;

import app.securepay.main.DrawableIds;

class PlayAnimationListener extends AnimatorListenerAdapter {
    final SecurityScanVideoPreference owner;

    PlayAnimationListener(SecurityScanVideoPreference preference) {
        owner = preference;
    }

    private void showResultIcon() {
        // Once this flag is set, SecurityScanVideoPreference.updateIcon may set the icon directly
        // when it has no animation delegate.
        SecurityScanVideoPreference.setIconAnimPlayed(owner, true);
        SecurityScanVideoPreference preference = owner;
        ImageView imageView = preference.iconView;
        // The icon view may be null, and then only the played flag changes.
        if (imageView != null) {
            imageView.setImageResource(SecurityScanVideoPreference.isResultSafe(preference) ? DrawableIds.drawableY : DrawableIds.drawableX);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        SecurePayLog.debugTagged("SecurityScanVideoPreference", "SecurityScanVideoPreference onAnimationStart");
        // The owner's onDetached removes this pending task, and so does stopScanAnimation while
        // the delegate is animating. In either case the icon swap does not run.
        SecurityScanVideoPreference.getHandler(owner).postDelayed(() -> {
            showResultIcon();
        }, 1030L);
    }
}
