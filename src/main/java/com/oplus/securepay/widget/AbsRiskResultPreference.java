/*
 * Binds one risk-result card. It fills the header icon and summary from riskResult, adds one child
 * view per SecurityItem to the risk item container through the subclass hook createRiskItemView,
 * and then either fades the row in or sets a fixed icon margin at full alpha. Child views are
 * built only on a bind that finds the container empty; later binds of the same row only call
 * refreshButton on the RiskItemLayout children. summaryView is cached from the latest bind and
 * returned by f().
 */
package com.oplus.securepay.widget;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewGroupKt;
import androidx.preference.PreferenceViewHolder;

import com.coui.appcompat.preference.COUIPreference;
import com.oplus.securepay.util.AnimationHelper;

import app.resources.Dimen;
import app.risk.ui.RiskItemLayout;
import app.securepay.main.ViewIds;
import app.security.SecurityCategory;
import app.security.SecurityItem;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public abstract class AbsRiskResultPreference extends COUIPreference {
    private SecurityCategory riskResult;
    private Object riskExtra;
    private TextView summaryView;
    private Animator.AnimatorListener animatorListener;

    @Override
    public void onBindViewHolder(final PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        if (holder == null) {
            return;
        }
        final View imageViewTemp = holder.findViewById(ViewIds.icon);
        ImageView imageView = null;
        if (imageViewTemp instanceof ImageView) {
            imageView = (ImageView) imageViewTemp;
        }
        LinearLayout layout = null;
        final View layoutTemp = holder.findViewById(ViewIds.riskItemContainer);
        if (layoutTemp instanceof LinearLayout) {
            layout = (LinearLayout) layoutTemp;
        }
        final View summaryViewTemp = holder.findViewById(ViewIds.summaryText);
        // Kept in a field, unlike the other looked-up views, so f() can return it after binding;
        // it is null if the id is missing or is not a TextView.
        summaryView = summaryViewTemp instanceof TextView ? (TextView) summaryViewTemp : null;
        ImageView imageView2 = null;
        final View imageViewTemp2 = holder.findViewById(ViewIds.riskImage);
        if (imageViewTemp2 instanceof ImageView) {
            imageView2 = (ImageView) imageViewTemp2;
        }
        // With riskResult null, the icon and summary keep whatever the layout already shows and no
        // items are built.
        if (imageView != null && riskResult != null) {
            imageView.setImageResource(riskResult.getIconRes());
        }
        if (summaryView != null && riskResult != null) {
            summaryView.setText(riskResult.getKey());
        }

        if (layout != null) {
            // A rebound row still holds the children added last time, so adding them again would
            // duplicate them; instead the existing items just refresh their buttons.
            if (layout.getChildCount() > 0) {
                // Views already added: only refresh the existing risk items
                Iterator<View> childIterator = ViewGroupKt.getChildren(layout).iterator();
                while (childIterator.hasNext()) {
                    View child = (View) childIterator.next();
                    if (child instanceof RiskItemLayout) {
                        ((RiskItemLayout) child).refreshButton();
                    }
                }
            } else {
                List<SecurityItem> items = riskResult != null ? riskResult.getItems() : null;
                if (items != null) {
                    int i = 0;
                    Iterator<SecurityItem> it = items.iterator();
                    while (it.hasNext()) {
                        SecurityItem riskItem = it.next();
                        // isLast is true only for the final item: with 3 items the flags are
                        // false, false, true, since only i = 2 equals items.size() - 1.
                        View riskItemView = createRiskItemView(getContext(), riskItem, riskExtra, imageView2, i == items.size() - 1);
                        layout.addView(riskItemView);
                        i++;
                    }
                }
            }
        }

        // When this check returns false, the whole row fades in with animatorListener. Otherwise
        // no animation runs, the icon gets the dimension as its top margin, and alpha is set to 1.
        if (!ProtectedAppCategory.COMPANION.isProtected()) {
            View itemView = holder.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
            AnimationHelper.fadeIn(itemView, animatorListener);
        } else {
            ViewGroup.LayoutParams layoutParams = imageView != null ? imageView.getLayoutParams() : null;
            RelativeLayout.LayoutParams topMargin = layoutParams instanceof RelativeLayout.LayoutParams ? (RelativeLayout.LayoutParams) layoutParams : null;
            if (topMargin != null) {
                topMargin.topMargin = getContext().getResources().getDimensionPixelSize(Dimen.riskTopMargin);
            }

            if (imageView != null) {
                imageView.setLayoutParams(topMargin);
            }

            holder.itemView.setAlpha(1.0F);
        }
    }

    @Override
    public View f() {
        return summaryView;
    }

    /**
     * Builds the view for one risk item. imageView is the card's risk image, passed through for
     * subclasses, and isLast marks the final entry.
     */
    protected abstract View createRiskItemView(Context context, SecurityItem riskItem, Object extra, ImageView imageView, boolean isLast);

    protected AbsRiskResultPreference(Context context) {
        super(context);
    }
}
