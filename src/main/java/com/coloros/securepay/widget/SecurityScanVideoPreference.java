package com.coloros.securepay.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.preference.PreferenceViewHolder;

import com.coloros.securepay.R;

import util.AppLogger;
import util.DebugLogger;
import util.ViewUtils;

import ui.AnimationListener;

/**
 * Security scan preference showing the category scan process with a scan animation.
 */
public class SecurityScanVideoPreference extends AbsSecurityScanPreference {
    private static final String TAG = "SecurityScanVideoPreference";

    private ScanAnimator animController;
    private AnimationListener externalListener; // will forward publicly animation callback listener
    private RelativeLayout animView;
    private boolean needPlayAnimate = true; // decide to play the basic animation need play or not
    private boolean noRisk = true; // has no risk. no risk: true, otherwise: false
    private boolean animationDone = false;

    private Animator.AnimatorListener startListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            if (categoryText != null) {
                // Selecting the text lets a marquee scroll, if the layout enables one.
                categoryText.setSelected(true);
            }
        }
    };

    public SecurityScanVideoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        u0(R.layout.secure_scan_video_layout);
        AppLogger.info("SecurityScanVideoPreference onCreate");
    }

    private void updateAnimation(boolean playIconAnim, boolean isSafe) {
        // update animation when needed.
        if (animController != null) {
            animController.setSafe(isSafe);
            animController.setRepeatable(true);
        } else {
            // only update once the icon from animation.
            if (animationDone && !playIconAnim) {
                updateStatusIcon(isSafe);
            }
        }
    }

    /**
     * Show scan result.
     *
     * @param riskCount    found risk count
     * @param playIconAnim whether the status icon is shown by animation
     * @param needMinusOne together with needHide, riskCount - 1 is shown
     * @param needHide     together with needMinusOne, riskCount - 1 is shown
     * @param viewIds      passed on to the base class
     */
    @Override
    public void showResult(int riskCount, boolean playIconAnim, boolean needMinusOne, boolean needHide, String... viewIds) {
        // The base class gets false for playIconAnim. The icon is handled by updateAnimation
        // instead.
        super.showResult(riskCount, false, needMinusOne, needHide, viewIds);
        DebugLogger.info(TAG, "riskNum = " + riskCount + " ,playIconAnim = " + playIconAnim);
        animLayout.setVisibility(View.VISIBLE);
        // noRisk uses the full count even when one is subtracted for display. The icon set at the
        // end of the animation uses noRisk.
        noRisk = riskCount <= 0;
        if (needMinusOne && needHide) {
            updateAnimation(playIconAnim, (riskCount - 1) == 0);
        } else {
            updateAnimation(playIconAnim, noRisk);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        DebugLogger.info(TAG, "SecurityScanVideoPreference onBindViewHolder mIsNeedPlayAnimate = " + needPlayAnimate);

        // Only the first bind sets up the animation. Later binds stop a running one instead.
        if (needPlayAnimate) {
            animView = (RelativeLayout) holder.findViewById(R.id.scan_anim_view);

            // when the layout change listener is called, the animView width is known;
            animView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Removed first so the resize below, which causes another layout, does not run
                    // this again.
                    animView.removeOnLayoutChangeListener(this);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) animView.getLayoutParams();
                    // Height is 1.036 times the width, e.g. a 500 px wide view becomes 518 px
                    // tall.
                    layoutParams.height = (int) Math.round(animView.getWidth() * 1.036);
                    animView.setLayoutParams(layoutParams);
                    animView.requestLayout();
                    if (animController != null) {
                        DebugLogger.info(TAG, "SecurityScanVideoPreference play anim");
                        animController.startAnimation();
                    }
                }
            });

            // scan start, set text color to default
            updateTextColor(true);

            // Cleared before the controller is built so later binds take the else branch.
            needPlayAnimate = false;
            animController = new ScanAnimator(holder);
            animController.setAnimationStyle(ScanAnimator.AnimationStyle.DEFAULT);
            animController.setRepeatable(false);
            animController.setListener(new AnimationListener() {
                @Override
                public void onAnimationEnd() {
                    // when animation end, update scan state icon.
                    updateStatusIcon(noRisk);
                    animationDone = true;
                    // Released and dropped at the end, so updateAnimation then updates the icon
                    // directly.
                    animController.release();
                    animController = null;
                }

                @Override
                public void onStateChanged() {
                    if (externalListener != null) {
                        externalListener.onStateChanged();
                    }
                    updateTextColor(animController.isSafe());
                }

                @Override
                public void onShowResult() {
                    if (externalListener != null) {
                        externalListener.onShowResult();
                    }

                    // Result phase: fades out the animation layout and shows the info layout.
                    // startListener selects categoryText when the fade starts.
                    ViewUtils.animateOut(animLayout, startListener);
                    ViewUtils.show(infoLayout);
                }
            });
        } else {
            if (animController != null) {
                animController.stop();
            }
        }
    }

    @Override
    public void V() {
        super.V();
    }

    public void setExternalListener(AnimationListener l) {
        externalListener = l;
    }

    /**
     * After calling this, this time will not play animation.
     */
    public void skipNextAnimation() {
        // Marks the animation as played, so the next bind stops a running animation instead of
        // starting one.
        needPlayAnimate = false;
    }
}
