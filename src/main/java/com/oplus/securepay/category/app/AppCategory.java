/*
 * A security category that holds one malicious-app check item, with a fixed icon and a localized
 * key, and which reports that it cannot fix anything.
 */
package com.oplus.securepay.category.app;

import android.content.Context;

import app.security.SecurityCategory;
import app.securepay.main.DrawableIds;
import app.securepay.main.ResourceIds;

public class AppCategory extends SecurityCategory {
    public AppCategory(Context context) {
        super(context);
    }

    @Override
    protected void initItems() {
        // The item receives this category as its owner so it can report back to it.
        MaliciousAppItem sApplyStatusItem = new MaliciousAppItem(context, this);
        items.add(sApplyStatusItem);
    }
    @Override
    public int getIconRes() {
        return  DrawableIds.appCategoryIcon;
    }

    @Override
    public String getTitle() {
        return "app";
    }

    @Override
    public String getKey() {
        // Resolved through the context on each call, so it follows the current locale.
        return context.getResources().getString(ResourceIds.appCategoryName);
    }

    @Override
    protected boolean canFix() {
        // Returns false, so this category never offers a fix.
        return false;
    }
}
