/*
 * Header preference that plays the scan animation and shows the overall result. The first bind
 * creates a ScanAnimationViewDelegate, gives it the risk callback and starts the scanning
 * animation. When the delegate reports its result range, the scan layout fades in, the detail
 * layout fades out and the icon slides in; PlayAnimationListener then swaps the icon later through
 * the main-thread handler. updatePercent forwards progress and updateResult records the safe
 * state. onDetached releases the delegate, drops pending handler tasks and clears the callback.
 */
package com.oplus.securepay.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.PreferenceViewHolder;

import com.oplus.securepay.util.AnimationHelper;
import com.oplus.securepay.util.SecurePayLog;
import com.oplus.securepay.util.SettingStateUtil;

import app.securepay.main.DrawableIds;
import app.securepay.main.LayoutIds;
import app.securepay.main.SecurePayMainFragment;

public class SecurityScanVideoPreference extends AbsSecurityScanPreference {

    private ScanAnimationViewDelegate scanAnimation;

    /**
     * Only ever set to false, so at most one delegate is created per instance.
     */
    private boolean mIsNeedPlayAnimate = true;

    /**
     * Latest result from updateResult; PlayAnimationListener reads it when its delayed icon swap
     * runs.
     */
    private boolean resultSafe = true;

    /**
     * Set by the delayed swap in PlayAnimationListener, and read by updateIcon when no delegate
     * exists.
     */
    private boolean iconAnimPlayed = false;

    /**
     * Uses the main looper, so posted icon swaps run on the UI thread.
     */
    private Handler handler = null;

    private SecurePayMainFragment.RiskListener callback = null;

    public SecurityScanVideoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setLayoutResource(LayoutIds.layoutCapB);
        SecurePayLog.debugTagged("SecurityScanVideoPreference", "SecurityScanVideoPreference onCreate");
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * These static accessors let the listener classes in this package read and change private
     * state.
     */
    static boolean isResultSafe(SecurityScanVideoPreference preference) {
        return preference.resultSafe;
    }

    static Handler getHandler(SecurityScanVideoPreference preference) {
        return preference.handler;
    }

    static void setIconAnimPlayed(SecurityScanVideoPreference preference, boolean played) {
        preference.iconAnimPlayed = played;
    }

    private void startScanAnimation(float start, float end) {
        AnimationHelper.fadeInDelayed(this.scanLayout, new TitleSelectListener(this), 1000L);
        AnimationHelper.fadeOut(this.detailLayout, 1000L);
        // start and end come straight from the delegate's result listener and set the icon's slide
        // range.
        AnimationHelper.slideIn(this.iconView, start, end, new PlayAnimationListener(this), 1000L);
        SecurePayLog.debugTagged("SecurityScanVideoPreference", "SecurityScanVideoPreference start");
    }

    private void updateIcon(boolean playIconAnim, boolean isSafe) {
        ScanAnimationViewDelegate scanAnimationViewDelegate = this.scanAnimation;
        if (scanAnimationViewDelegate != null) {
            // With a delegate, the result goes to it and the scan is marked as finished.
            scanAnimationViewDelegate.setSafe(isSafe);
            this.scanAnimation.setScanFinish(true);
            if (this.scanAnimation.isScanFinished()) {
                this.iconView.setImageResource(isSafe ? DrawableIds.drawableY : DrawableIds.drawableX);
            }
            // When system animations are disabled, the delegate shows the finished shield without
            // animating.
            if (SettingStateUtil.isAnimationDisabled(this.context.getApplicationContext())) {
                this.scanAnimation.showShieldFinishNoAnim();
                return;
            }
            return;
        }
        // Without a delegate, the icon changes here only after the delayed swap has run and when
        // the caller did not ask for the icon animation; otherwise a pending swap, or nothing,
        // sets it.
        if (this.iconAnimPlayed && !playIconAnim) {
            this.iconView.setImageResource(isSafe ? DrawableIds.drawableY : DrawableIds.drawableX);
        }
    }

    @Override
    public void updateResult(int riskNum, boolean playIconAnim, boolean finished, boolean updateScanIcon, String... riskCategoryKeys) {
        // The superclass always receives false for playIconAnim; here the flag only steers
        // updateIcon.
        super.updateResult(riskNum, false, finished, updateScanIcon, riskCategoryKeys);
        SecurePayLog.debugTagged("SecurityScanVideoPreference", "riskNum = " + riskNum + " ,playIconAnim = " + playIconAnim);
        this.scanLayout.setVisibility(View.VISIBLE);
        // A riskNum of 0 or less counts as safe; with both flags one fewer, as the header shows.
        boolean isSafe = finished && updateScanIcon ? riskNum - 1 == 0 : riskNum <= 0;
        // Example: riskNum 1 with both finished and updateScanIcon gives 1 - 1 == 0, so the result
        // is safe; riskNum 1 without both flags is not safe, because 1 <= 0 is false.
        this.resultSafe = isSafe;
        if (finished && updateScanIcon) {
            updateIcon(playIconAnim, riskNum - 1 == 0);
        } else {
            updateIcon(playIconAnim, isSafe);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        SecurePayLog.debugTagged("SecurityScanVideoPreference", "SecurityScanVideoPreference onBindViewHolder mIsNeedPlayAnimate = " + this.mIsNeedPlayAnimate);
        if (this.mIsNeedPlayAnimate) {
            // Cleared before the delegate is built, so a rebind keeps the existing delegate and
            // does not restart the animation.
            this.mIsNeedPlayAnimate = false;
            ScanAnimationViewDelegate scanAnimationViewDelegate = new ScanAnimationViewDelegate(this.context, holder);
            this.scanAnimation = scanAnimationViewDelegate;
            // The callback may still be null at this point; setCallback forwards a later one to
            // the delegate.
            scanAnimationViewDelegate.setSafeChangeListener(this.callback);
            this.scanAnimation.setScanState(ScanAnimationViewDelegate.ScanState.DEFAULT);
            this.scanAnimation.setScanFinish(false);
            // The delegate calls back with the icon slide range, and that call starts the result
            // transition.
            this.scanAnimation.setResultListener((start, end) -> {
                startScanAnimation(start, end);
            });
            this.scanAnimation.showScanningAnim();
        }
    }

    @Override
    public void updatePercent(String riskCategoryKey, int percent) {
        super.updatePercent(riskCategoryKey, percent);
        ScanAnimationViewDelegate scanAnimationViewDelegate = this.scanAnimation;
        // Before the first bind there is no delegate, so only the superclass sees the percent.
        if (scanAnimationViewDelegate != null) {
            scanAnimationViewDelegate.updateScanPercent(percent);
        }
    }

    @Override
    public void onDetached() {
        super.onDetached();
        ScanAnimationViewDelegate scanAnimationViewDelegate = this.scanAnimation;
        if (scanAnimationViewDelegate != null) {
            scanAnimationViewDelegate.release();
        }
        // With the delegate gone, later updateIcon calls take the no-delegate path.
        // mIsNeedPlayAnimate is already false, so a rebind does not create a new delegate.
        this.scanAnimation = null;
        Handler handler = this.handler;
        if (handler != null) {
            // Drops any pending icon swap so that none runs after detaching; the handler itself is
            // kept.
            handler.removeCallbacksAndMessages(null);
        }
        // Clearing the reference stops this preference from holding on to the fragment's listener
        // after detach.
        this.callback = null;
    }

    public void setCallback(SecurePayMainFragment.RiskListener callback) {
        this.callback = callback;
        ScanAnimationViewDelegate scanAnimationViewDelegate = this.scanAnimation;
        if (scanAnimationViewDelegate != null) {
            scanAnimationViewDelegate.setSafeChangeListener(callback);
        }
    }

    public void disableAnimateOnBind() {
        // Call before the first bind to skip the scan animation entirely; no delegate is then
        // created.
        this.mIsNeedPlayAnimate = false;
    }

    public void stopScanAnimation() {
        ScanAnimationViewDelegate scanAnimationViewDelegate = this.scanAnimation;
        if (scanAnimationViewDelegate != null) {
            // Pending handler tasks are dropped only while the delegate is animating;
            // addLayoutListeners runs in either case.
            if (scanAnimationViewDelegate.isAnimating()) {
                Handler handler = this.handler;
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
            }
            this.scanAnimation.addLayoutListeners();
        }
    }
}
