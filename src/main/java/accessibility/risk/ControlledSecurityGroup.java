/*
 * Builds a security category whose items depend on device features: the forwarding item only when
 * FeatureSupport allows it and the device is not a tablet, the accessibility item always, and the
 * recording/sharing item only when screen-sharing protection is unsupported.
 */
package accessibility.risk;

import android.content.Context;

import app.securepay.main.DrawableIds;
import app.securepay.main.ResourceIds;
import app.security.SecurityCategory;

import features.FeatureSupport;

import kotlin.jvm.internal.Intrinsics;

public final class ControlledSecurityGroup extends SecurityCategory {
    public ControlledSecurityGroup(Context context) {
        super(context);
    }

    @Override
    protected void initItems() {
        if (FeatureSupport.isAllowed() && !FeatureSupport.isTablet()) {
            items.add(new ForwardingSecureItem(context, this));
        }

        items.add(new AccessibilitySecureItem(context, this));

        if (!FeatureSupport.supportsScreenSharingProtection()) {
            items.add(new RecordingSharingSecureItem(context, this));
        }
    }

    @Override
    public int getIconRes() {
        return DrawableIds.controlledIcon;
    }

    @Override
    public String getTitle() {
        return "controlled";
    }

    @Override
    public String getKey() {
        // The key is a localized resource string, while getTitle returns a fixed literal.
        String str = context.getResources().getString(ResourceIds.controlledTitle);
        Intrinsics.checkNotNullExpressionValue(str, "getString(...)");
        return str;
    }
}
