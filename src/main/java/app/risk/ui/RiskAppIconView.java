/*
 * An ImageView whose drawable and content description both come from one getAppIconAndLabel call,
 * so a screen reader announces the icon by the app's label.
 */
package app.risk.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.oplus.securepay.util.SecurePayUtils;

/**
 * The icon of one risky app in a RiskAppGroupLayout, labelled with the app's name for
 * accessibility.
 */
public final class RiskAppIconView extends ImageView {

    public RiskAppIconView(Context context, String packageName) {
        super(context);
        // Read by position: index 0 as the Drawable, index 1 as the String label.
        Object[] iconAndLabel = SecurePayUtils.getAppIconAndLabel(context, packageName, true);
        setImageDrawable((Drawable) iconAndLabel[0]);
        setContentDescription((String) iconAndLabel[1]);
    }
}
