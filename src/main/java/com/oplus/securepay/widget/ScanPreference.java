/*
 * Preference for one security category during and after a scan. Bind caches the row's views;
 * bindCategory then fills the icon and title, and updateState picks the scanning, safe or risk
 * layout. The result layouts rebuild the item list from each item's own view. bindCategory can run
 * before bind, in which case the category is stored for onBindViewHolder to apply, or after bind
 * to refresh the cached views. The row swallows every touch and fades in until an
 * AnimationEndListener sets the shared animated flag.
 */
package com.oplus.securepay.widget;

import android.animation.Animator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.coui.appcompat.preference.COUIPreference;
import com.oplus.securepay.util.AnimationHelper;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.securepay.main.LayoutIds;
import app.securepay.main.ViewIds;
import app.resources.Dimen;
import app.security.SecurityCategory;
import app.security.SecurityItem;

public final class ScanPreference extends COUIPreference {

    public static final Companion companion = new Companion(null);

    /**
     * Kept so that onBindViewHolder can reapply the last category passed to bindCategory.
     */
    private SecurityCategory category;

    private TextView titleView;

    private ImageView stateIcon;

    private ImageView iconView;

    private ProgressBar progressBar;

    private LinearLayout itemsLayout;

    private RelativeLayout progressLayout;

    private View bottomView;

    /**
     * The bound row root; updateState shows it or fades it in, and bind attaches the touch blocker
     * to it.
     */
    private View itemView;

    /**
     * Defaults to showing the bottom view.
     */
    private boolean bottomViewVisible = true;

    /**
     * Its onAnimationEnd sets the shared animated flag, so once any fade from this listener
     * finishes, later updates show rows at full alpha instead of fading.
     */
    private final Animator.AnimatorListener animatorListener = new AnimationEndListener();

    public ScanPreference(Context context, Object attrs) {
        super(context);
        // The row layout is fixed here, before any bind inflates it.
        setLayoutResource(LayoutIds.layoutQ);
    }

    // Swallows every touch on the item.
    private static final boolean consumeTouch(View view, MotionEvent motionEvent) {
        // Returning true marks the event handled, so the row's own click and press handling never
        // runs.
        return true;
    }

    /**
     * Safe layout: the state icon, progress container and item list are visible, the spinner is
     * hidden, the category icon is lowered by Dimen.topMargin, and the items are rebuilt.
     */
    private final void showSafeResult(SecurityCategory securityCategory) {
        ImageView imageView = this.stateIcon;
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
        }
        ProgressBar progressBar = this.progressBar;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        RelativeLayout relativeLayout = this.progressLayout;
        if (relativeLayout != null) {
            relativeLayout.setVisibility(View.VISIBLE);
        }
        LinearLayout linearLayout = this.itemsLayout;
        if (linearLayout != null) {
            linearLayout.setVisibility(View.VISIBLE);
        }
        View view = this.iconView;
        ViewGroup.LayoutParams layoutParams = view != null ? view.getLayoutParams() : null;
        RelativeLayout.LayoutParams layoutParams2 = layoutParams instanceof RelativeLayout.LayoutParams ? (RelativeLayout.LayoutParams) layoutParams : null;
        if (layoutParams2 != null) {
            layoutParams2.topMargin = getContext().getResources().getDimensionPixelSize(Dimen.topMargin);
        }
        View view2 = this.iconView;
        if (view2 != null) {
            view2.setLayoutParams(layoutParams2);
        }
        LinearLayout linearLayout2 = this.itemsLayout;
        if (linearLayout2 != null) {
            // Removing first keeps repeated updates from stacking duplicate item views.
            linearLayout2.removeAllViews();
            Iterable iterable = securityCategory.getItems();
            Intrinsics.checkNotNullExpressionValue(iterable, "getItems(...)");
            for (SecurityItem securityItem : (Iterable<SecurityItem>) iterable) {
                linearLayout2.addView(securityItem.createView(linearLayout2.getContext()));
            }
        }
    }

    /**
     * Differs from the safe layout only in hiding the state icon and the whole progress container;
     * the item list is rebuilt the same way.
     */
    private final void showRiskResult(SecurityCategory securityCategory) {
        ImageView imageView = this.stateIcon;
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
        ProgressBar progressBar = this.progressBar;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        LinearLayout linearLayout = this.itemsLayout;
        if (linearLayout != null) {
            linearLayout.setVisibility(View.VISIBLE);
        }
        RelativeLayout relativeLayout = this.progressLayout;
        if (relativeLayout != null) {
            relativeLayout.setVisibility(View.GONE);
        }
        View view = this.iconView;
        ViewGroup.LayoutParams layoutParams = view != null ? view.getLayoutParams() : null;
        RelativeLayout.LayoutParams layoutParams2 = layoutParams instanceof RelativeLayout.LayoutParams ? (RelativeLayout.LayoutParams) layoutParams : null;
        if (layoutParams2 != null) {
            layoutParams2.topMargin = getContext().getResources().getDimensionPixelSize(Dimen.topMargin);
        }
        View view2 = this.iconView;
        if (view2 != null) {
            view2.setLayoutParams(layoutParams2);
        }
        LinearLayout linearLayout2 = this.itemsLayout;
        if (linearLayout2 != null) {
            linearLayout2.removeAllViews();
            Iterable iterable = securityCategory.getItems();
            Intrinsics.checkNotNullExpressionValue(iterable, "getItems(...)");
            for (SecurityItem securityItem : (Iterable<SecurityItem>) iterable) {
                linearLayout2.addView(securityItem.createView(linearLayout2.getContext()));
            }
        }
    }

    /**
     * Scanning layout: the spinner shows inside the progress container, the state icon and items
     * are hidden, and the icon's top margin is reset to 0, undoing the offset set by the result
     * layouts.
     */
    private final void showScanning() {
        ImageView imageView = this.stateIcon;
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
        ProgressBar progressBar = this.progressBar;
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        RelativeLayout relativeLayout = this.progressLayout;
        if (relativeLayout != null) {
            relativeLayout.setVisibility(View.VISIBLE);
        }
        LinearLayout linearLayout = this.itemsLayout;
        if (linearLayout != null) {
            linearLayout.setVisibility(View.GONE);
        }
        View view = this.iconView;
        ViewGroup.LayoutParams layoutParams = view != null ? view.getLayoutParams() : null;
        RelativeLayout.LayoutParams layoutParams2 = layoutParams instanceof RelativeLayout.LayoutParams ? (RelativeLayout.LayoutParams) layoutParams : null;
        if (layoutParams2 != null) {
            layoutParams2.topMargin = 0;
        }
        View view2 = this.iconView;
        if (view2 == null) {
            return;
        }
        view2.setLayoutParams(layoutParams2);
    }

    private final void updateState(SecurityCategory category) {
        // hasTrusted is tested first, so a category for which it is true stays in the scanning
        // layout even when all items are safe. The last test is the negation of the one before it,
        // so exactly one layout is always applied.
        if (category.hasTrusted()) {
            showScanning();
        } else if (category.allSafe()) {
            showSafeResult(category);
        } else if (!category.allSafe()) {
            showRiskResult(category);
        }
        View view = this.bottomView;
        if (view != null) {
            // 0 and 8 are View.VISIBLE and View.GONE.
            view.setVisibility(this.bottomViewVisible ? 0 : 8);
        }
        View view2 = this.itemView;
        if (view2 != null) {
            // Alpha 1 undoes the 0 set at bind and skips the fade; before the flag is set, every
            // update starts a new fade-in.
            if (ProtectedAppCategory.COMPANION.isAnimated()) {
                view2.setAlpha(1.0f);
                return;
            }
            AnimationHelper.fadeIn(view2, this.animatorListener);
        }
    }

    /**
     * Only stored; it takes effect at the next updateState, run by bindCategory or by a rebind.
     */
    public final void setBottomViewVisible(boolean visible) {
        this.bottomViewVisible = visible;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        if (holder != null) {
            // Kept for updateState, which may run later from bindCategory outside bind.
            this.itemView = holder.itemView;
            // If no category is stored yet, the row stays invisible until bindCategory runs
            // updateState.
            holder.itemView.setAlpha(0.0f);
            View iconCandidate = holder.findViewById(ViewIds.viewCapH);
            this.iconView = iconCandidate instanceof ImageView ? (ImageView) iconCandidate : null;
            View titleCandidate = holder.findViewById(ViewIds.viewX0);
            this.titleView = titleCandidate instanceof TextView ? (TextView) titleCandidate : null;
            View progressCandidate = holder.findViewById(ViewIds.viewCapW);
            this.progressBar = progressCandidate instanceof ProgressBar ? (ProgressBar) progressCandidate : null;
            View stateCandidate = holder.findViewById(ViewIds.viewCapC);
            this.stateIcon = stateCandidate instanceof ImageView ? (ImageView) stateCandidate : null;
            View itemsCandidate = holder.findViewById(ViewIds.viewCapN);
            this.itemsLayout = itemsCandidate instanceof LinearLayout ? (LinearLayout) itemsCandidate : null;
            View progressLayoutCandidate = holder.findViewById(ViewIds.viewCapU);
            this.progressLayout = progressLayoutCandidate instanceof RelativeLayout ? (RelativeLayout) progressLayoutCandidate : null;
            this.bottomView = holder.findViewById(ViewIds.viewV);
            // With no stored category, the cached views stay unfilled until bindCategory is
            // called.
            SecurityCategory securityCategory = this.category;
            if (securityCategory != null) {
                bindCategory(securityCategory);
            }
            View view = this.itemView;
            if (view != null) {
                view.setOnTouchListener((view2, motionEvent) -> consumeTouch(view2, motionEvent));
            }
        }
    }

    public final void bindCategory(SecurityCategory category) {
        // A null category throws immediately.
        Intrinsics.checkNotNullParameter(category, "category");
        this.category = category;
        // Before the first bind, every cached view is null. This call then only stores the
        // category, and updateState changes nothing on screen.
        ImageView imageView = this.iconView;
        if (imageView != null) {
            imageView.setImageResource(category.getIconRes());
        }
        TextView textView = this.titleView;
        if (textView != null) {
            textView.setText(category.getKey());
        }
        updateState(category);
    }

    @Override
    public boolean drawDivider() {
        return false;
    }

    @Override
    public View getDividerStartAlignView() {
        return this.titleView;
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
