/*
 * Builds icon, label and button in code in one horizontal row; the two callbacks are only stored
 * in click listeners and run when tapped.
 */
package app.risk.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.securepay.main.ResourceIds;
import com.oplus.securepay.util.SecurePayUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * One risky accessibility app in an AccessibilityRiskItemLayout: icon and name, opening the
 * accessibility settings on a tap, and a button that adds the app to the user's whitelist.
 */
public final class RiskItemView extends LinearLayout {

    /**
     * onWhitelist and onOpen are Kotlin Function0 values; the Unit each returns is discarded.
     */
    public RiskItemView(Context context, String packageName, Function0<Unit> onWhitelist, Function0<Unit> onOpen) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Object[] iconAndLabel = SecurePayUtils.getAppIconAndLabel(context, packageName, true);
        ImageView iconView = new ImageView(context);
        iconView.setImageDrawable((Drawable) iconAndLabel[0]);
        addView(iconView);
        TextView labelView = new TextView(context);
        labelView.setText((String) iconAndLabel[1]);
        labelView.setPaddingRelative(24, 0, 24, 0);
        // Width 0 with weight 1 gives the label all the space the icon and button leave, so the
        // button sits at the row's end.
        addView(labelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        TextView whitelistButton = new TextView(context);
        whitelistButton.setText(ResourceIds.accessibility_risk_whitelist_button);
        // The button handles its own taps, so tapping it runs onWhitelist without also firing the
        // row's onOpen.
        whitelistButton.setOnClickListener(v -> onWhitelist.invoke());
        addView(whitelistButton);
        setOnClickListener(v -> onOpen.invoke());
    }
}
