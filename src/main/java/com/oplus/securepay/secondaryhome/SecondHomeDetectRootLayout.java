/*
 * Runs a full-screen overlay window that holds a toast layout, a dimming backdrop and one current
 * risk dialog, plus at most one pending dialog. showDialog adds the window if needed and starts
 * the toast. It then shows the dialog at once or queues it behind the current one. Each dialog
 * reports state and progress through a listener, which changes the window flags and fades the
 * backdrop. When the current dialog reports state 3, the listener removes it and promotes the
 * pending one. The attached flag records whether the window manager holds this view, and the toast
 * layout removes the window through onRemoved.
 */
package com.oplus.securepay.secondaryhome;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.oplus.securepay.util.SecurePayLog;

import callback.DialogChangedListener;
import callback.RemoveCallback;

import app.securepay.main.LayoutIds;
import app.securepay.main.ViewIds;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SecondHomeDetectRootLayout extends FrameLayout implements RemoveCallback {
    public static final SecondHomeDetectRootLayoutCompanion companion = new SecondHomeDetectRootLayoutCompanion(null);
    private BackgroundView backgroundView;
    /**
     * True from a successful addView on the window manager until the matching removeView; it keeps
     * either call from running twice.
     */
    private boolean attached;
    /**
     * A dialog waiting for the current one to leave; handed to setDialog by finishDialogRemoval or
     * showDialog, and cleared once a dialog has been posted in.
     */
    private SecondaryHomeRiskDialog pendingDialog;
    /**
     * The dialog now added as a child; a state-3 report is acted on only when it comes from the
     * dialog held here.
     */
    private SecondaryHomeRiskDialog riskDialog;
    private SecondHomeDetectToastLayout toastLayout;

    public SecondHomeDetectRootLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public SecondHomeDetectRootLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        Intrinsics.checkNotNullParameter(context, "context");
        // Views must be inflated before the window is added. The toast layout reports removal back
        // here through onRemoved.
        initViews();
        addToWindow();
    }

    public SecondHomeDetectRootLayout(Context context, AttributeSet attributeSet, int i, int i2, DefaultConstructorMarker marker) {
        this(context, (i2 & 2) != 0 ? null : attributeSet, (i2 & 4) != 0 ? 0 : i);
    }

    /**
     * Static bridges that let the anonymous listener in setDialog reach private members.
     */
    public static final void accessFinishDialogRemoval(SecondHomeDetectRootLayout secondHomeDetectRootLayout) {
        secondHomeDetectRootLayout.finishDialogRemoval();
    }

    public static final BackgroundView accessBackgroundView(SecondHomeDetectRootLayout secondHomeDetectRootLayout) {
        return secondHomeDetectRootLayout.backgroundView;
    }

    public static final void accessUpdateLayoutFlags(SecondHomeDetectRootLayout secondHomeDetectRootLayout, boolean z) {
        secondHomeDetectRootLayout.updateLayoutFlags(z);
    }

    private final void addToWindow() {
        if (this.attached) {
            SecurePayLog.debugTagged("SecondHomeDetectLayout", "isAttached");
            return;
        }
        // Flag 16 keeps the overlay from taking focus while no dialog needs input.
        getWindowManager().addView(this, createLayoutParams(16));
        SecurePayLog.debugTagged("SecondHomeDetectLayout", "attached");
        this.attached = true;
    }

    private final void showToastLayout() {
        // The toast layout or reset may have removed the window, so it is added back before the
        // toast animates.
        addToWindow();
        SecondHomeDetectToastLayout secondHomeDetectToastLayout = this.toastLayout;
        if (secondHomeDetectToastLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toastLayout");
            secondHomeDetectToastLayout = null;
        }
        secondHomeDetectToastLayout.startShowAnimation();
    }

    private final WindowManager getWindowManager() {
        Object systemService = getContext().getSystemService(WindowManager.class);
        Intrinsics.checkNotNull(systemService);
        return (WindowManager) systemService;
    }

    /**
     * Builds a full-screen window (-1 is MATCH_PARENT both ways) of the application-overlay type
     * 2038 with translucent format -2. Given flags are combined with 16777216, the
     * hardware-acceleration flag; a null argument leaves the flags at zero.
     */
    private final WindowManager.LayoutParams createLayoutParams(Integer num) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = -1;
        layoutParams.height = -1;
        layoutParams.type = 2038;
        if (num != null) {
            layoutParams.flags = 16777216 | num.intValue();
        }
        layoutParams.format = -2;
        return layoutParams;
    }

    private final void initViews() {
        LayoutInflater.from(getContext()).inflate(LayoutIds.secondHomeDetectRoot, this);
        View findViewById = findViewById(ViewIds.toastLayout);
        Intrinsics.checkNotNull(findViewById);
        this.toastLayout = (SecondHomeDetectToastLayout) findViewById;
        View findViewById2 = findViewById(ViewIds.ivBackground);
        Intrinsics.checkNotNull(findViewById2);
        this.backgroundView = (BackgroundView) findViewById2;
        SecondHomeDetectToastLayout secondHomeDetectToastLayout = this.toastLayout;
        if (secondHomeDetectToastLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toastLayout");
            secondHomeDetectToastLayout = null;
        }
        secondHomeDetectToastLayout.setRemoveCallback(this);
    }

    private final void finishDialogRemoval() {
        // Runs only when the current dialog reports state 3. After the old view leaves, a queued
        // dialog takes its place through setDialog.
        removeView(this.riskDialog);
        this.riskDialog = null;
        SecondaryHomeRiskDialog secondaryHomeRiskDialog = this.pendingDialog;
        if (secondaryHomeRiskDialog != null) {
            setDialog(secondaryHomeRiskDialog);
        }
    }

    /**
     * true sets flag 32 alone, dropping not-focusable so the window can take input; false restores
     * 16. Nothing happens while detached, since updateViewLayout needs an added view.
     */
    private final void updateLayoutFlags(boolean z) {
        if (this.attached) {
            getWindowManager().updateViewLayout(this, createLayoutParams(z ? 32 : 16));
        }
    }

    private final void setDialog(SecondaryHomeRiskDialog secondaryHomeRiskDialog) {
        SecurePayLog.debugTagged("SecondHomeDetectLayout", "setDialog current = " + (this.riskDialog == null) + " , dialog = " + (secondaryHomeRiskDialog == null));
        this.riskDialog = secondaryHomeRiskDialog;
        if (secondaryHomeRiskDialog != null) {
            secondaryHomeRiskDialog.setOnDialogChangedListener(new DialogChangedListener() {
                @Override
                public void onStateChanged(int state) {
                    // A replaced dialog's state 3 is skipped, so it cannot remove its successor.
                    // Every other state, from any dialog, makes the window focusable.
                    if (state == 3) {
                        if (SecondHomeDetectRootLayout.this.riskDialog != secondaryHomeRiskDialog) {
                            return;
                        }
                        SecondHomeDetectRootLayout.accessUpdateLayoutFlags(SecondHomeDetectRootLayout.this, false);
                        SecondHomeDetectRootLayout.accessFinishDialogRemoval(SecondHomeDetectRootLayout.this);
                        return;
                    }
                    SecondHomeDetectRootLayout.accessUpdateLayoutFlags(SecondHomeDetectRootLayout.this, true);
                }

                @Override
                public void onProgressChanged(float alpha) {
                    // Each progress value goes straight to setBackgroundAlpha, where 1.0 becomes
                    // alpha 102.
                    BackgroundView background = SecondHomeDetectRootLayout.accessBackgroundView(SecondHomeDetectRootLayout.this);
                    if (background == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("ivBackground");
                        background = null;
                    }
                    background.setBackgroundAlpha(alpha);
                }
            });
        }
        // The overlay height is read before the dialog is added. Translating the dialog down by
        // that height puts it just below the bottom edge, for example 2400 px on a 2400 px
        // overlay. The posted call animates it in from there after layout.
        float measuredHeight = (float) getMeasuredHeight();
        SecondaryHomeRiskDialog secondaryHomeRiskDialog2 = this.riskDialog;
        if (secondaryHomeRiskDialog2 != null) {
            secondaryHomeRiskDialog2.setTranslationY(measuredHeight);
        }
        addView(this.riskDialog);
        post(() -> animateDialogIn(this, measuredHeight));
    }

    private static final void animateDialogIn(SecondHomeDetectRootLayout secondHomeDetectRootLayout, float f) {
        Intrinsics.checkNotNullParameter(secondHomeDetectRootLayout, "this$0");
        SecondaryHomeRiskDialog secondaryHomeRiskDialog = secondHomeDetectRootLayout.riskDialog;
        if (secondaryHomeRiskDialog != null) {
            secondaryHomeRiskDialog.animateInFromOffset(f);
        }
        // Ends the hand-off begun in showDialog or finishDialogRemoval; the toast then slides in
        // along with the dialog.
        secondHomeDetectRootLayout.pendingDialog = null;
        SecondHomeDetectToastLayout secondHomeDetectToastLayout = secondHomeDetectRootLayout.toastLayout;
        if (secondHomeDetectToastLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toastLayout");
            secondHomeDetectToastLayout = null;
        }
        secondHomeDetectToastLayout.slideIn();
    }

    @Override
    public void onRemoved() {
        // Called by the toast layout through RemoveCallback and by reset; the flag makes repeated
        // calls do nothing.
        if (this.attached) {
            SecurePayLog.debugTagged("SecondHomeDetectLayout", "onRemove");
            getWindowManager().removeView(this);
            this.attached = false;
        }
    }

    /**
     * A fold change resizes the screen: the dialogs are dropped and the overlay leaves the window
     * at once; the next showDialog adds it again.
     */
    public final void reset() {
        this.pendingDialog = null;
        removeView(this.riskDialog);
        this.riskDialog = null;
        onRemoved();
    }

    /**
     * z is passed to the toast as the immediately setting; the current dialog, if any, animates
     * back to its offset.
     */
    public final void dismiss(boolean z) {
        SecurePayLog.debugTagged("SecondHomeDetectLayout", "dismiss , immediately = " + z);
        SecondHomeDetectToastLayout secondHomeDetectToastLayout = this.toastLayout;
        if (secondHomeDetectToastLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toastLayout");
            secondHomeDetectToastLayout = null;
        }
        secondHomeDetectToastLayout.scheduleHide(z);
        SecondaryHomeRiskDialog secondaryHomeRiskDialog = this.riskDialog;
        if (secondaryHomeRiskDialog != null) {
            secondaryHomeRiskDialog.animateBackToOffset();
        }
    }

    public final void showDialog(SecondaryHomeRiskDialog secondaryHomeRiskDialog) {
        // The window is re-added and the toast started on every call, even when the dialog is only
        // queued.
        showToastLayout();
        if (this.riskDialog == null) {
            SecurePayLog.debugTagged("SecondHomeDetectLayout", "current is null");
            setDialog(secondaryHomeRiskDialog);
            return;
        }
        SecurePayLog.debugTagged("SecondHomeDetectLayout", "temp dialog");
        this.pendingDialog = secondaryHomeRiskDialog;
        SecondaryHomeRiskDialog secondaryHomeRiskDialog2 = this.riskDialog;
        // A current dialog that is not showing is removed now, and the queued one is set directly
        // instead of waiting for finishDialogRemoval. Later state-3 reports from the removed
        // dialog then fail the identity check.
        if (secondaryHomeRiskDialog2 != null && !secondaryHomeRiskDialog2.isShowing()) {
            removeView(secondaryHomeRiskDialog2);
            setDialog(this.pendingDialog);
        }
    }

    public static final class SecondHomeDetectRootLayoutCompanion {
        private SecondHomeDetectRootLayoutCompanion() {
        }

        public SecondHomeDetectRootLayoutCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
