/*
 * SecurityCategory subclass that supplies an icon, a title and a key; initItems adds nothing.
 */
package shield;

import android.content.Context;

import app.securepay.main.DrawableIds;
import app.securepay.main.ResourceIds;
import app.security.SecurityCategory;

/**
 * The security shield category. Its checks are not part of this app's code, so it holds no item;
 * the "shield" item key of the smart checks only gates them in the check list.
 */
public final class ShieldCategory extends SecurityCategory {

    public ShieldCategory(Context context) {
        super(context);
    }

    @Override
    protected void initItems() {
    }

    @Override
    public int getIconRes() {
        // The icon comes from a shared drawable id and is not tied to this category's key.
        return DrawableIds.shieldIcon;
    }

    @Override
    public String getTitle() {
        return "shield";
    }

    @Override
    public String getKey() {
        // Read from resources on every call, so the value follows the current locale.
        return context.getResources().getString(ResourceIds.shieldChannelTitle);
    }
}
