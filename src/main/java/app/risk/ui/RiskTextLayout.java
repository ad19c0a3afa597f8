/*
 * Inflates a single text row and fills its action text from the item's scan result.
 */
package app.risk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.securepay.main.LayoutIds;
import app.securepay.main.ViewIds;
import app.security.SecurityItem;

/**
 * 用于展示普通文本UI的view
 */
public final class RiskTextLayout extends LinearLayout {
    private final String itemType;
    private final SecurityItem securityItem;
    private final Object target;

    public RiskTextLayout(final Context context, final String itemType, final SecurityItem item, final Object target) {
        super(context);
        this.itemType = itemType;
        this.securityItem = item;
        this.target = target;

        LayoutInflater.from(context).inflate(LayoutIds.riskTextLayout, this);
        // Wrap-content params replace whatever size the inflated layout gave the action text.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        final TextView actionText = this.findViewById(ViewIds.actionText);
        // If the layout has no actionText view, neither the params nor the text are applied.
        if (actionText != null) {
            actionText.setLayoutParams(params);
            // A null scan result passes null, which leaves the text view empty.
            actionText.setText(item.getScanResult() != null ? item.getScanResult().getActionText() : null);
        }
    }
}
