/*
 * Security category holding a single privacy risk card and showing a privacy icon. Its getTitle
 * returns the fixed id "privacy", while getKey returns a localized category title.
 */
package privacy.risk;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import app.securepay.main.DrawableIds;
import app.securepay.main.ResourceIds;

import app.security.SecurityCategory;

public final class PrivacyModule extends SecurityCategory {

    public PrivacyModule(Context context) {
        super(context);
    }

    @Override
    protected void initItems() {
        // The card keeps this category so its confirm handler can reach the category's scan result
        // and title.
        items.add(new PrivacyRiskCard(context, this));
    }

    @Override
    public int getIconRes() {
        return DrawableIds.privacyIcon;
    }

    @Override
    public String getTitle() {
        // Category id; the card's onAddToAppControl passes it to notifyListener after adding
        // packages.
        return "privacy";
    }

    @Override
    public String getKey() {
        // Looked up from resources on every call, so it follows the current locale.
        String string = context.getResources().getString(ResourceIds.privacyCategoryTitle);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        return string;
    }
}
