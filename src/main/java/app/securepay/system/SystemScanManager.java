/*
 * Security category that groups system checks, adding the root item and then the USB item in
 * initItems; getTitle returns a fixed string, getKey returns a localized label, and canFix
 * returning false marks the category as not fixable.
 */
package app.securepay.system;

import android.content.Context;

import app.securepay.main.DrawableIds;
import app.securepay.main.ResourceIds;
import app.security.SecurityCategory;

public class SystemScanManager extends SecurityCategory {
    public SystemScanManager(Context context) {
        super(context);
    }

    @Override
    protected void initItems() {
        // Order of insertion is root first, then USB.
        this.items.add(new SystemRootItem(this.context, this));
        this.items.add(new UsbScanItem(this.context, this));
    }

    @Override
    public int getIconRes() {
        return DrawableIds.systemCategoryIcon;
    }

    @Override
    public String getTitle() {
        return "system";
    }

    @Override
    public String getKey() {
        return this.context.getResources().getString(ResourceIds.systemCategoryLabel);
    }

    @Override
    protected boolean canFix() {
        return false;
    }
}
