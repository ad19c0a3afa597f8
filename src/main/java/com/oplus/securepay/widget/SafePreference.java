/*
 * Preference that turns groups of security items into views at bind time. For each group it
 * appends a vertical block holding a category title row, followed by one row per item showing that
 * item's scan action text. After rendering, the group list is cleared. A later bind therefore
 * renders only groups added since the previous one.
 */
package com.oplus.securepay.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.preference.PreferenceViewHolder;

import com.coui.appcompat.preference.COUIPreference;
import com.oplus.securepay.scan.ScanTypeBase;
import com.oplus.securepay.util.SecurePayLog;

import java.util.Iterator;
import java.util.List;

import app.securepay.main.DimenIds2;
import app.security.SecurityItem;
import app.risk.ui.TitleLayout;

public class SafePreference extends COUIPreference {

    private LinearLayout container;

    // Security items grouped by category; every group is rendered once and then cleared.
    private List groups;

    /**
     * Passed to each group's title row; item rows always get false instead.
     */
    private boolean highlightTitle;

    protected SafePreference(Context context) {
        super(context);
    }

    @Override
    public boolean Q() {
        return false;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View itemView = holder.itemView;
        // Blocks are appended directly to the row root, so it must be a LinearLayout. Otherwise
        // binding stops after the warning, and the groups stay unrendered and are not cleared.
        if (!(itemView instanceof LinearLayout)) {
            SecurePayLog.warning("SafePreference", "SafePreference onBindViewHolder: layout is null.");
            return;
        }
        this.container = (LinearLayout) itemView;
        Iterator it = this.groups.iterator();
        while (it.hasNext()) {
            List list = (List) it.next();
            // Top padding (dimenO) and bottom padding (dimenN) space the group blocks apart.
            int dimensionPixelSize = getContext().getResources().getDimensionPixelSize(DimenIds2.dimenO);
            int dimensionPixelSize2 = getContext().getResources().getDimensionPixelSize(DimenIds2.dimenN);
            LinearLayout linearLayout = new LinearLayout(getContext());
            // 1 is LinearLayout.VERTICAL, and LayoutParams(-1, -2) means MATCH_PARENT width with
            // WRAP_CONTENT height.
            linearLayout.setOrientation(1);
            linearLayout.setPadding(0, dimensionPixelSize, 0, dimensionPixelSize2);
            this.container.addView(linearLayout, new LinearLayout.LayoutParams(-1, -2));
            TitleLayout titleLayout = new TitleLayout(getContext(), this.highlightTitle);
            // The title comes from the first item's category description, so every group must be
            // non-empty; an empty list throws IndexOutOfBoundsException here.
            titleLayout.setContent(0, ((SecurityItem) list.get(0)).getCategoryDesc(), false);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            // The dimenP bottom margin separates the title from the first item row.
            layoutParams.bottomMargin = getContext().getResources().getDimensionPixelSize(DimenIds2.dimenP);
            linearLayout.addView(titleLayout, layoutParams);
            int index = 0;
            while (true) {
                int size = list.size();
                if (index >= size) {
                    break;
                }
                SecurityItem securityItem = (SecurityItem) list.get(index);
                TitleLayout titleLayout2 = new TitleLayout(getContext(), false);
                SecurePayLog.debugTagged("SafePreference", "securityItem=" + securityItem + ", scanresult=" + securityItem.getScanResult());
                ScanTypeBase scanResult = securityItem.getScanResult();
                // An item with no scan result gets an empty action text.
                String actionText = scanResult != null ? scanResult.getActionText() : "";
                // The third argument is true only for the final row; for example, in a three-item
                // group only index 2 passes true.
                titleLayout2.setContent(1, actionText, index == list.size() - 1);
                linearLayout.addView(titleLayout2, new LinearLayout.LayoutParams(-1, -2));
                index++;
            }
        }
        // Clearing stops the same groups from being appended again on a rebind.
        this.groups.clear();
    }
}
