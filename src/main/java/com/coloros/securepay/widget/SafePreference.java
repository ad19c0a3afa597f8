/*
 * Builds a grouped list of security checks inside the row's LinearLayout when the row is bound.
 * Each inner list of RiskItem becomes a padded vertical block with a header, which is compact when
 * compactMode is set and named after the first item, followed by one SecurityItemView per item
 * showing its scan summary. categories is cleared after rendering, so a later bind adds no blocks
 * unless the list is filled again.
 */
package com.coloros.securepay.widget;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.preference.PreferenceViewHolder;

import com.coloros.securepay.R;
import com.coui.appcompat.preference.COUIPreference;

import scan.ScanResult;

import model.RiskItem;

import java.util.ArrayList;
import java.util.List;

import util.AppLogger;

import ui.SecurityItemView;

/**
 * @Description: 安全项目显示View
 */
public class SafePreference extends COUIPreference {
    private boolean compactMode;
    private LinearLayout container;
    /**
     * Each inner list is one category and must not be empty, because its first item supplies the
     * header name.
     */
    private List<List<RiskItem>> categories = new ArrayList<>();

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // A root that is not a LinearLayout stops the bind before categories is cleared, so the
        // data is kept for a later bind.
        if ((holder.itemView instanceof LinearLayout)) {
            container = (LinearLayout) holder.itemView;
        } else {
            AppLogger.error("SafePreference onBindViewHolder: layout is null.");
            return;
        }

        for (List<RiskItem> securityItems : categories) {
            LinearLayout categoryContainer = new LinearLayout(getContext());
            categoryContainer.setOrientation(LinearLayout.VERTICAL);

            final int paddingTop = getContext().getResources().getDimensionPixelSize(R.dimen.safe_preference_view_category_top_padding);
            int paddingBottom = getContext().getResources().getDimensionPixelSize(R.dimen.safe_preference_view_category_bottom_padding);
            categoryContainer.setPadding(0, paddingTop, 0, paddingBottom);
            container.addView(categoryContainer, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            SecurityItemView categoryHead = new SecurityItemView(getContext(), compactMode);
            // The header is bound at level 0 with the first item's name. Only headers use
            // compactMode; item views are always built non-compact.
            categoryHead.bind(0, securityItems.get(0).getName(), false);

            LinearLayout.LayoutParams categoryHeadParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            categoryHeadParams.bottomMargin = getContext().getResources().getDimensionPixelSize(
                    R.dimen.safe_preference_view_security_category_bottom_margin);
            categoryContainer.addView(categoryHead, categoryHeadParams);

            for (int i = 0; i < securityItems.size(); i++) {
                RiskItem securityItem = securityItems.get(i);

                SecurityItemView securityItemView = new SecurityItemView(getContext(), false);
                AppLogger.info("securityItem=" + securityItem + ", scanresult=" + securityItem.getScanResult());
                ScanResult scanResult = securityItem.getScanResult();
                // An item without a scan result shows an empty summary. The last flag is true only
                // for the final item, for example index 2 of three items.
                securityItemView.bind(1, scanResult != null ?
                        scanResult.getSummary() : "", i == securityItems.size() - 1);

                LinearLayout.LayoutParams securityItemViewParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                categoryContainer.addView(securityItemView, securityItemViewParams);
            }
        }
        // After clearing, each filled set of categories is drawn only once.
        categories.clear();
    }

    @Override
    public boolean K() {
        // Returns false, like RiskPreference.
        return false;
    }

    /**
     * Protected, so instances come only from subclasses or from this package.
     */
    protected SafePreference(Context context) {
        super(context);
    }
}
