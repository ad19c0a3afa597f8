/*
 * Listener on the scan layout's fade-in that, as soon as the animation starts, marks the owner's
 * score text as selected.
 */
package com.oplus.securepay.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.TextView;

class TitleSelectListener extends AnimatorListenerAdapter {
    final SecurityScanVideoPreference owner;

    TitleSelectListener(SecurityScanVideoPreference preference) {
        owner = preference;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        // The score text may be null before the layout is bound, and then nothing changes.
        TextView textView = owner.scoreText;
        if (textView != null) {
            textView.setSelected(true);
        }
    }
}
