/*
 * Preference that shows one security category's result row. Bind first looks up the row's views
 * and fills the icon and title from the category. If every item is safe, it lists each safe item's
 * action text. The state field then decides which of the progress bar, state icon and item list
 * are visible. The row starts transparent and is either shown at once or faded in, depending on
 * the shared animated flag.
 */
package com.oplus.securepay.widget;

import android.animation.Animator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.coui.appcompat.preference.COUIPreference;
import com.oplus.securepay.scan.ScanTypeBase;
import com.oplus.securepay.util.AnimationHelper;
import com.oplus.securepay.util.SecurePayLog;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.securepay.main.LayoutIds;
import app.securepay.main.ViewIds;
import app.resources.Dimen;
import app.security.SecurityCategory;
import app.security.SecurityItem;

public final class SafeResultPreference extends COUIPreference {

    /**
     * Supplies the icon, title and items, and is read on every bind without a null check, so it
     * must be set before the row is bound.
     */
    private SecurityCategory category;

    private TextView titleView;

    private ProgressBar progressBar;

    private ImageView stateIcon;

    private LinearLayout itemsLayout;

    /**
     * true shows the bottom view on bind; false sets it to GONE.
     */
    private boolean showBottomView;

    // 1: scanning, 2: finished without items, 3: finished with safe items
    private int state;

    /**
     * Handed to AnimationHelper.fadeIn only while the shared animated flag is still false.
     */
    private Animator.AnimatorListener animatorListener;
    public static final Companion companion = new Companion(null);

    protected SafeResultPreference(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        if (holder != null) {
            // Alpha 0 keeps the row hidden until the end of bind decides between showing it at
            // once and fading it in.
            holder.itemView.setAlpha(0.0f);
            View iconCandidate = holder.findViewById(ViewIds.viewCapH);
            // Each lookup keeps the view only if it has the expected type and stores null
            // otherwise, which is why every later step null-checks these references.
            ImageView imageView = iconCandidate instanceof ImageView ? (ImageView) iconCandidate : null;
            View titleCandidate = holder.findViewById(ViewIds.viewX0);
            this.titleView = titleCandidate instanceof TextView ? (TextView) titleCandidate : null;
            View progressCandidate = holder.findViewById(ViewIds.viewCapW);
            this.progressBar = progressCandidate instanceof ProgressBar ? (ProgressBar) progressCandidate : null;
            View stateCandidate = holder.findViewById(ViewIds.viewCapC);
            this.stateIcon = stateCandidate instanceof ImageView ? (ImageView) stateCandidate : null;
            View itemsCandidate = holder.findViewById(ViewIds.viewCapN);
            this.itemsLayout = itemsCandidate instanceof LinearLayout ? (LinearLayout) itemsCandidate : null;
            View bottomView = holder.findViewById(ViewIds.viewV);
            if (imageView != null) {
                imageView.setImageResource(this.category.getIconRes());
            }
            TextView textView = this.titleView;
            if (textView != null) {
                textView.setText(this.category.getKey());
            }
            LinearLayout linearLayout = this.itemsLayout;
            int visibility = View.VISIBLE;
            if (linearLayout != null) {
                SecurePayLog.debugTagged("CommonResultPreference", this.category.getKey() + " isSafe = " + this.category.allSafe());
                // Old rows are removed first so that a rebind does not append duplicates.
                linearLayout.removeAllViews();
                // Item rows are added only when all items are safe; otherwise the list stays
                // empty.
                if (this.category.allSafe()) {
                    Iterable iterable = this.category.getSafeItems();
                    Intrinsics.checkNotNullExpressionValue(iterable, "getSafeItems(...)");
                    for (SecurityItem securityItem : (Iterable<SecurityItem>) iterable) {
                        // The view is inflated without a parent, so it gets the WRAP_CONTENT width
                        // and height params (-2, -2) set just below.
                        View viewInflate = LayoutInflater.from(linearLayout.getContext()).inflate(LayoutIds.layoutH, (ViewGroup) null, false);
                        TextView textView2 = viewInflate instanceof TextView ? (TextView) viewInflate : null;
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                        if (textView2 != null) {
                            textView2.setLayoutParams(layoutParams);
                            ScanTypeBase scanResult = securityItem.getScanResult();
                            // An item with no scan result shows null text.
                            textView2.setText(scanResult != null ? scanResult.getActionText() : null);
                        }
                        linearLayout.addView(textView2);
                    }
                }
            }
            // State 1 shows only the progress bar. State 2 shows only the state icon. State 3
            // shows the state icon plus the item list and lowers the category icon by
            // Dimen.topMargin. Any other value leaves visibility as the layout file defines it.
            int currentState = this.state;
            if (currentState != 1) {
                if (currentState == 2) {
                    ImageView imageView2 = this.stateIcon;
                    if (imageView2 != null) {
                        imageView2.setVisibility(View.VISIBLE);
                    }
                    ProgressBar progressBar = this.progressBar;
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    LinearLayout linearLayout2 = this.itemsLayout;
                    if (linearLayout2 != null) {
                        linearLayout2.setVisibility(View.GONE);
                    }
                } else if (currentState == 3) {
                    ImageView imageView3 = this.stateIcon;
                    if (imageView3 != null) {
                        imageView3.setVisibility(View.VISIBLE);
                    }
                    ProgressBar progressBar2 = this.progressBar;
                    if (progressBar2 != null) {
                        progressBar2.setVisibility(View.GONE);
                    }
                    LinearLayout linearLayout3 = this.itemsLayout;
                    if (linearLayout3 != null) {
                        linearLayout3.setVisibility(View.VISIBLE);
                    }
                    ViewGroup.LayoutParams layoutParams2 = imageView != null ? imageView.getLayoutParams() : null;
                    // The margin can be set only when the icon sits in a RelativeLayout.
                    RelativeLayout.LayoutParams layoutParams3 = layoutParams2 instanceof RelativeLayout.LayoutParams ? (RelativeLayout.LayoutParams) layoutParams2 : null;
                    if (layoutParams3 != null) {
                        layoutParams3.topMargin = getContext().getResources().getDimensionPixelSize(Dimen.topMargin);
                    }
                    if (imageView != null) {
                        imageView.setLayoutParams(layoutParams3);
                    }
                }
            } else {
                ImageView imageView4 = this.stateIcon;
                if (imageView4 != null) {
                    imageView4.setVisibility(View.GONE);
                }
                ProgressBar progressBar3 = this.progressBar;
                if (progressBar3 != null) {
                    progressBar3.setVisibility(View.VISIBLE);
                }
                LinearLayout linearLayout4 = this.itemsLayout;
                if (linearLayout4 != null) {
                    linearLayout4.setVisibility(View.GONE);
                }
            }
            View view = bottomView;
            // The bottom view is required: if viewV is missing, this check throws
            // NullPointerException.
            Intrinsics.checkNotNull(view);
            if (!this.showBottomView) {
                visibility = View.GONE;
            }
            view.setVisibility(visibility);
            // After any AnimationEndListener has fired, the flag is true and binds show the row at
            // full alpha. Until then, every bind fades the row in.
            if (ProtectedAppCategory.COMPANION.isAnimated()) {
                holder.itemView.setAlpha(1.0f);
            } else {
                View view2 = holder.itemView;
                Intrinsics.checkNotNullExpressionValue(view2, "itemView");
                AnimationHelper.fadeIn(view2, this.animatorListener);
            }
        }
    }

    @Override
    public boolean e() {
        return false;
    }

    @Override
    public View f() {
        return this.titleView;
    }

    /**
     * Has no state or methods; the marker constructor only forwards to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
