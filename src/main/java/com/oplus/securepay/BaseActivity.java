/*
 * Sets up the action bar, theme overlays and screen orientation for the activities that extend it,
 * and pads content above the navigation bar. onCreate must create the ActionBarDelegate before
 * super.onCreate. It then either fixes the orientation or maps it from the current folding mode.
 * In the mapped case it registers an OrientationListener with the FoldSettingsHelper singleton, so
 * later fold changes re-map the orientation, and onDestroy unregisters it under the same
 * condition. Subclasses call applyBottomPadding on their content view, and it switches to live
 * window insets when a taskbar is enabled.
 */
package com.oplus.securepay;

import android.app.Activity;
import android.graphics.Insets;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;

import androidx.appcompat.app.AppCompatActivity;

import app.fold.FoldSettingsHelper;
import app.titlebar.ActionBarDelegate;
import app.titlebar.ActivityThemeHost;

import com.coui.appcompat.theme.COUIThemeOverlay;
import com.oplus.securepay.util.NavigationBarHelper;
import com.oplus.securepay.util.SecurePayLog;

import features.FeatureSupport;

import java.lang.ref.WeakReference;

public abstract class BaseActivity extends AppCompatActivity implements ActivityThemeHost {

    public static final Companion2 Companion = new Companion2();
    private static final String TAG = "BaseActivity";
    private ActionBarDelegate activityDelegate;
    private OrientationListener orientationListener;

    /**
     * Pads the target view's bottom by the navigation-bar inset, measured even while the bar is
     * hidden, and copies left, top and right padding from the view the insets were sent to. The
     * insets are returned unconsumed, so child views still receive them.
     */
    private static WindowInsets applyBottomInsets(View view, View v, WindowInsets windowInsets) {
        Insets insetsIgnoringVisibility = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars());
        view.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), insetsIgnoringVisibility.bottom);
        SecurePayLog.debugTagged(TAG, "bottom = " + insetsIgnoringVisibility.bottom);
        return windowInsets;
    }

    @Override
    public int getStatusBarMode() {
        return 1;
    }

    /**
     * Sets the bottom padding to the navigation bar height, or 0 when the bar is hidden, and
     * zeroes the other three sides; a null view is only logged. With a taskbar the inset listener
     * later overwrites this bottom value with the live inset.
     */
    protected final void applyBottomPadding(View view) {
        int navigationBarHeight;
        if (NavigationBarHelper.isNavigationBarHidden(this)) {
            navigationBarHeight = 0;
        } else {
            navigationBarHeight = NavigationBarHelper.getNavigationBarHeight(this);
        }
        SecurePayLog.debugTagged(TAG, "paddingBottomHeight = " + navigationBarHeight);
        if (view != null) {
            view.setPadding(0, 0, 0, navigationBarHeight);
        }
        if (FeatureSupport.isTaskbarEnabled(this) && view != null) {
            view.setOnApplyWindowInsetsListener((view2, windowInsets) -> applyBottomInsets(view, view2, windowInsets));
        }
    }

    @Override
    public boolean shouldShowTitle() {
        return true;
    }

    @Override
    public boolean shouldUpdateTitle() {
        return true;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        activityDelegate = new ActionBarDelegate(this);
        super.onCreate(bundle);
        ActionBarDelegate actionBarDelegate = this.activityDelegate;
        // configureActionBar is given AppCompat's delegate once the base onCreate has run.
        actionBarDelegate.configureActionBar(getDelegate());
        COUIThemeOverlay.getInstance().applyThemeOverlays(this);
        FoldSettingsHelper foldSettingsHelper = FoldSettingsHelper.INSTANCE;
        foldSettingsHelper.refreshFoldingMode();
        // When fold state is unavailable or remapping is off, orientation is fixed to
        // SCREEN_ORIENTATION_USER (2) on tablets and SCREEN_ORIENTATION_PORTRAIT (1) elsewhere.
        // The method returns before any listener is registered, so orientationListener stays null.
        if (!FoldSettingsHelper.isInitialized() || FeatureSupport.isFoldRemapDisplayDisabled()) {
            if (FeatureSupport.isTablet()) {
                setRequestedOrientation(2);
                return;
            } else {
                setRequestedOrientation(1);
                return;
            }
        }
        setRequestedOrientation(foldSettingsHelper.mapFoldingMode(foldSettingsHelper.getFoldingMode()));
        this.orientationListener = new OrientationListener(this);
        foldSettingsHelper.registerObserver(this.orientationListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same condition as onCreate, so unregisterObserver is only reached on the path
        // where an observer was registered.
        if (!FoldSettingsHelper.isInitialized() || FeatureSupport.isFoldRemapDisplayDisabled()) {
            return;
        }
        FoldSettingsHelper foldSettingsHelper = FoldSettingsHelper.INSTANCE;
        foldSettingsHelper.unregisterObserver(this.orientationListener);
    }

    public static final class Companion2 {
        private Companion2() {
        }
    }

    /**
     * Re-maps orientation on each folding-mode change. The activity is read through the weak
     * reference, and the update is skipped once it has been collected.
     */
    public static final class OrientationListener implements FoldSettingsHelper.FoldModeListener {

        private final Activity activity;
        private final WeakReference activityRef;

        public OrientationListener(Activity activity) {
            this.activity = activity;
            this.activityRef = new WeakReference(activity);
        }

        @Override // app.fold.FoldSettingsHelper.FoldModeListener
        public void onFoldingModeChanged(int i) {
            Activity activity = (Activity) this.activityRef.get();
            if (activity != null) {
                activity.setRequestedOrientation(FoldSettingsHelper.INSTANCE.mapFoldingMode(i));
            }
        }
    }
}
