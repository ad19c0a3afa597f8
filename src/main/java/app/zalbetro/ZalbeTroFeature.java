/*
 * Security category holding a single `ZalbeTroItem` and supplying an icon resource, a localized
 * key and a fixed title.
 */
package app.zalbetro;

import android.content.Context;

import app.securepay.main.DrawableIds;
import app.securepay.main.ResourceIds;
import app.security.SecurityCategory;

public final class ZalbeTroFeature extends SecurityCategory {
    public static final Companion instance = new Companion();

    public ZalbeTroFeature(Context context) {
        super(context);
    }

    @Override
    public int getIconRes() {
        return DrawableIds.zalbeTroIcon;
    }

    @Override
    public String getKey() {
        // The key comes from string resources, so it follows the device language rather than being
        // a constant.
        String string = this.context.getResources().getString(ResourceIds.zalbeTroCategoryName);
        return string;
    }

    @Override
    public String getTitle() {
        return "web";
    }

    @Override
    protected void initItems() {
        // Exactly one item is added, and it receives this category as its parent.
        this.items.add(new ZalbeTroItem(this.context, this));
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
