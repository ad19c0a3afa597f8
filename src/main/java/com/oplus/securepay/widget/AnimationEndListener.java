/*
 * Animator listener that, when any animation it is attached to ends, sets the shared animated flag
 * on ProtectedAppCategory.COMPANION. ScanPreference and SafeResultPreference read that flag to
 * skip their fade-in on later binds.
 */
package com.oplus.securepay.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import kotlin.jvm.internal.Intrinsics;

public final class AnimationEndListener extends AnimatorListenerAdapter {

    AnimationEndListener() {
    }

    // Remembers that the entrance animation has already run.
    @Override
    public void onAnimationEnd(Animator animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
        super.onAnimationEnd(animation);
        ProtectedAppCategory.COMPANION.setAnimated(true);
    }
}
