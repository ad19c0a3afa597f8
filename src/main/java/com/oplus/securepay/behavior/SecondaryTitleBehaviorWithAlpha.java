/*
 * Fades and narrows a secondary title in an AppBarLayout as the content below it scrolls, and
 * fades the app bar background along with it. The first nested-scroll start binds the views: it
 * looks up the toolbar and title inside the app bar, computes scrollRange and registers a
 * scroll-change listener on the scrolling target. From then on, each scroll change, or each
 * AbsListView onScroll callback, runs refreshAlpha. refreshAlpha reads the window y of the first
 * visible child of the target and turns scrollRange minus that y into title alpha, title margins
 * and background alpha.
 */
package com.oplus.securepay.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.coui.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;

import app.securepay.main.DimenIds2;
import app.securepay.main.ViewIds;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * It also serves as an AbsListView.OnScrollListener, so a list can drive refreshAlpha directly.
 */
public final class SecondaryTitleBehaviorWithAlpha extends CoordinatorLayout.Behavior<AppBarLayout> implements AbsListView.OnScrollListener {
    public static final Companion Companion = new Companion(null);
    private COUIToolbar toolbar;
    private View secondaryTitle;
    private Context context;
    private ViewGroup scrollTarget;
    private AppBarLayout appBarLayout;
    private int horizontalMargin;
    /**
     * Distance in pixels over which the title margins shrink, starting once fadeStart is passed.
     */
    private int fadeRange;
    /**
     * Divisor for the alpha ramps and threshold for the margin ramp.
     */
    private int fadeStart;
    private int toolbarHeight;
    private AppBarLayout.LayoutParams titleLayoutParams;
    /**
     * Baseline y for the tracked child: the app bar's measured height minus the toolbar height
     * minus fadeStart, fixed at bind time.
     */
    private int scrollRange;
    private View visibleChild;
    /**
     * Reused buffer for getLocationInWindow; it keeps its last reading when there is nothing to
     * measure.
     */
    private final int[] location = new int[2];
    private int titleOffset;

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int axes, int nestedScrollType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        Intrinsics.checkNotNullParameter(child, "child");
        Intrinsics.checkNotNullParameter(directTargetChild, "directTargetChild");
        Intrinsics.checkNotNullParameter(target, "target");
        bindAppBar(child, target);
        return false;
    }

    public SecondaryTitleBehaviorWithAlpha(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        var resources = context.getResources();
        this.context = context;
        // Every size is read once here in pixels, so a configuration change needs a new behavior
        // instance to pick up new values.
        horizontalMargin = context.getResources().getDimensionPixelOffset(DimenIds2.titleHorizontalMargin);
        fadeRange = resources.getDimensionPixelOffset(DimenIds2.titleFadeRange);
        fadeStart = resources.getDimensionPixelOffset(DimenIds2.titleFadeStart);
        toolbarHeight = resources.getDimensionPixelSize(DimenIds2.toolbarHeight);
        titleOffset = resources.getDimensionPixelOffset(DimenIds2.titleOffset);
    }

    /**
     * Linear ramp clamped to 0..1, for example remaining 50 with fadeStart 100 gives 0.5.
     */
    private final float backgroundAlphaFor(float scrollRemaining) {
        final float alpha = scrollRemaining / (float) fadeStart;
        if (alpha > 1.0f) {
            return 1.0f;
        }
        if (alpha < 0.0f) {
            return 0.0f;
        }
        return alpha;
    }

    private final float titleAlphaFor(float scrollRemaining) {
        final float alpha = scrollRemaining / (float) fadeStart;
        if (alpha > 1.0f) {
            return 1.0f;
        }
        if (alpha < 0.0f) {
            return 0.0f;
        }
        return alpha;
    }

    /**
     * Starts rising only after fadeStart: with fadeStart 100 and fadeRange 50, remaining 125 gives
     * (125-100)/50 = 0.5.
     */
    private final float titleFadeFor(float scrollRemaining) {
        float fade = (scrollRemaining - fadeStart) / (float) fadeRange;
        if (fade > 1.0f) {
            return 1.0f;
        }
        if (fade < 0.0f) {
            return 0.0f;
        }
        return fade;
    }

    /**
     * The scroll target is updated on every call, but views and listener are set up only while
     * toolbar is still null.
     */
    private final void bindAppBar(AppBarLayout appBarLayout, View target) {
        if (target instanceof ViewGroup) {
            this.scrollTarget = (ViewGroup) target;
        } else {
            this.scrollTarget = null;
        }

        if (toolbar == null) {
            this.appBarLayout = appBarLayout;
            COUIToolbar resultToolbar = appBarLayout.findViewById(ViewIds.toolbar);
            this.toolbar = resultToolbar;
            secondaryTitle = appBarLayout.findViewById(ViewIds.secondaryTitle);
            ViewGroup.LayoutParams secondaryTitleLayoutParams;
            if (secondaryTitle != null) {
                secondaryTitleLayoutParams = secondaryTitle.getLayoutParams();
            } else {
                secondaryTitleLayoutParams = null;
            }
            if (secondaryTitleLayoutParams instanceof AppBarLayout.LayoutParams) {
                this.titleLayoutParams = (AppBarLayout.LayoutParams) secondaryTitleLayoutParams;
            } else {
                this.titleLayoutParams = null;
            }
            // Uses the measured height at the moment of the first nested scroll, so the app bar
            // must already be laid out.
            scrollRange = appBarLayout.getMeasuredHeight() - toolbarHeight - context.getResources().getDimensionPixelOffset(DimenIds2.titleFadeStart);
            target.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                onScrollChange(this, v, scrollX, scrollY, oldScrollX, oldScrollY);
            });
        }
    }

    /**
     * Ignores the scroll deltas and recomputes everything from the child's current window
     * position.
     */
    private static final void onScrollChange(SecondaryTitleBehaviorWithAlpha this$0, View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.refreshAlpha();
    }

    private final void refreshAlpha() {
        this.visibleChild = null;
        // With no ViewGroup target the loop is skipped and visibleChild falls back to null.
        int childCount = scrollTarget != null ? scrollTarget.getChildCount() : 0;
        if (childCount > 0) {
            int size = scrollTarget != null ? scrollTarget.getChildCount() : 0;
            for (int i = 0; i < size; i++) {
                // The first visible child is the reference, and the target
                // itself is the fallback.
                boolean isChild = scrollTarget != null && scrollTarget.getChildAt(i) != null && scrollTarget.getChildAt(i).getVisibility() == View.VISIBLE;
                if (isChild) {
                    visibleChild = scrollTarget != null ? scrollTarget.getChildAt(i) : null;
                    break;
                }
            }
        }

        if (visibleChild == null) {
            visibleChild = scrollTarget;
        }

        var currentChild = visibleChild;
        if (currentChild != null) {
            // Example: a child at window y 300 with topMargin -20 ends up read as 320.
            currentChild.getLocationInWindow(location);
            var layoutParams = currentChild.getLayoutParams();
            ViewGroup.MarginLayoutParams marginLayoutParams = null;
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            }

            // A negative top margin shifts the child up; compensate so the position reflects its content
            int topMargin = marginLayoutParams != null ? marginLayoutParams.topMargin : 0;
            if (topMargin < 0) {
                int[] iArr = location;
                iArr[1] = iArr[1] + (-topMargin);
            }
        }

        int[] iArr2 = location;
        // As content scrolls up the child's y drops, so the remaining value grows and both alphas
        // rise toward 1.
        float remainScroll = scrollRange - iArr2[1];
        applyTitleAlpha(remainScroll);
        float bgAlpha = backgroundAlphaFor(remainScroll);
        View appBarLayoutView = appBarLayout;
        var background = appBarLayoutView != null ? appBarLayoutView.getBackground() : null;
        if (background != null) {
            // Maps 0..1 onto the Drawable's 0..255 alpha; 0.5 truncates to 127.
            background.setAlpha((int) (bgAlpha * 255));
        }
    }

    /**
     * Title alpha and margin progress come from the same remaining value, so they change together.
     */
    private final void applyTitleAlpha(float scrollRemaining) {
        float titleAlpha = titleAlphaFor(scrollRemaining);
        float fadeProgress = titleFadeFor(scrollRemaining);
        var title = secondaryTitle;
        if (title != null) {
            var lp = titleLayoutParams;
            if (lp != null) {
                int i = horizontalMargin;
                // Left and right margins shrink from horizontalMargin to 0 as fadeProgress goes to
                // 1; top and bottom keep their current values.
                lp.setMargins((int) ((i * (1 - fadeProgress))), lp.topMargin, (int) ((i * (1 - fadeProgress))), lp.bottomMargin);
                title.setLayoutParams(lp);
            }
            title.setAlpha(titleAlpha);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int p1, int p2, int p3) {
        Intrinsics.checkNotNullParameter(absListView, "absListView");
        refreshAlpha();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int p1) {
        Intrinsics.checkNotNullParameter(absListView, "absListView");
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}

    }

}
