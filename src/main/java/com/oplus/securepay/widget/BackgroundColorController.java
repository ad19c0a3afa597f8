/*
 * The constructor resolves both colours, starts at the safe one and registers itself with the
 * fragment. Each onResult then animates from currentColor to the target, and every frame paints
 * both views and records the colour, so a result arriving mid-animation starts from the shade on
 * screen.
 */
package com.oplus.securepay.widget;

import android.animation.ValueAnimator;
import android.content.Context;

import com.google.android.material.appbar.AppBarLayout;

import app.securepay.main.ColorIds2;
import app.securepay.main.SecurePayMainFragment;

/**
 * Tints the main screen's background and app bar for a safe or risky scan result. It registers
 * itself as the fragment's risk listener, which the fragment hands on to the scan header.
 */
public class BackgroundColorController implements SecurePayMainFragment.RiskListener {
    private static final long COLOR_DURATION = 500L;

    private final BackgroundRelativeLayout backgroundLayout;
    private final AppBarLayout appBarLayout;
    private final int safeColor;
    private final int riskColor;
    private int currentColor;
    private ValueAnimator colorAnimator;

    public BackgroundColorController(SecurePayMainFragment fragment,
            BackgroundRelativeLayout backgroundLayout, AppBarLayout appBarLayout) {
        this.backgroundLayout = backgroundLayout;
        this.appBarLayout = appBarLayout;
        Context context = fragment.requireContext();
        safeColor = context.getColor(ColorIds2.safeBackground);
        riskColor = context.getColor(ColorIds2.riskBackground);
        currentColor = safeColor;
        // Registered last, so every field is set before the fragment can call back.
        fragment.setRiskListener(this);
    }

    @Override
    public void onResult(boolean isRisk) {
        int target = isRisk ? riskColor : safeColor;
        // Compares with the shade shown, not the last target; e.g. a second risk result halfway
        // through a safe-to-risk run restarts a full 500 ms run from that halfway shade.
        if (target == currentColor) {
            return;
        }
        if (colorAnimator != null) {
            // Stops the old run so two animators never paint at once.
            colorAnimator.cancel();
        }
        colorAnimator = ValueAnimator.ofArgb(currentColor, target);
        colorAnimator.setDuration(COLOR_DURATION);
        colorAnimator.addUpdateListener(animation -> applyColor((int) animation.getAnimatedValue()));
        colorAnimator.start();
    }

    private void applyColor(int color) {
        currentColor = color;
        // Either view may be null; only a present one is tinted.
        if (backgroundLayout != null) {
            backgroundLayout.setBackgroundColor(color);
        }
        if (appBarLayout != null) {
            appBarLayout.setBackgroundColor(color);
        }
    }
}
