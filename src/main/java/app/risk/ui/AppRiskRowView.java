/*
 * A horizontal row built in code: the constructor fetches icon and label once, and later scan
 * results, arriving through ScanResultCallback, only change the row's alpha.
 */
package app.risk.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oplus.securepay.category.app.RiskAppInfo;
import com.oplus.securepay.category.app.ScanResultCallback;
import com.oplus.securepay.scan.RiskFixState;
import com.oplus.securepay.util.SecurePayUtils;

/**
 * One package row in an AppRiskItemLayout: the app's icon and name. A fixed package is dimmed.
 */
public final class AppRiskRowView extends LinearLayout implements ScanResultCallback {

    public AppRiskRowView(Context context, RiskAppInfo riskAppInfo) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The result is read by position: index 0 is cast to a Drawable and index 1 to a String.
        Object[] iconAndLabel = SecurePayUtils.getAppIconAndLabel(context, riskAppInfo.getAppName(), true);
        ImageView iconView = new ImageView(context);
        iconView.setImageDrawable((Drawable) iconAndLabel[0]);
        addView(iconView);
        TextView labelView = new TextView(context);
        labelView.setText((String) iconAndLabel[1]);
        // 24 is in pixels; as start padding it sits between icon and label in both left-to-right
        // and right-to-left layouts.
        labelView.setPaddingRelative(24, 0, 0, 0);
        addView(labelView);
    }

    @Override
    public void onResult(RiskFixState scanResult) {
        // Each result sets alpha afresh, so a later non-FIXED state undoes the dimming; e.g. FIXED
        // gives 0.3, anything else 1.0.
        setAlpha(scanResult == RiskFixState.FIXED ? 0.3f : 1f);
    }
}
