/*
 * Base for a displayable scan entry holding a context, an optional payload and a scan item.
 * Default title and summary come from resource IDs, and the display name is the subclass's detail
 * text.
 */
package com.oplus.securepay.scan;

import android.content.Context;

import app.security.SecurityItem;

import app.securepay.main.ResourceIds;

public abstract class ScanTypeBase {
    protected Context context;
    /** When true, no scan item is created for this entry */
    private boolean prebuilt;
    /** Extra data attached to this entry */
    private Object payload;
    private ScanItemBase scanItem;

    protected abstract ScanItemBase createScanItem(SecurityItem securityItem);

    public abstract String getTitleText();

    public abstract String getDetailText();

    public abstract String getActionText();

    public ScanTypeBase(Context context, SecurityItem securityItem, boolean prebuilt, Object payload) {
        this.context = context;
        this.prebuilt = prebuilt;
        this.payload = payload;
        // createScanItem runs inside this constructor, before the subclass's own field
        // initializers. When prebuilt is true no item is created and getScanItem returns null.
        if (!prebuilt) {
            this.scanItem = createScanItem(securityItem);
        }
    }

    public String getTitle() {
        return context.getResources().getString(ResourceIds.defaultTitle);
    }

    public String getSummary() {
        return context.getResources().getString(ResourceIds.defaultSummary);
    }

    public String getDisplayName() {
        return getDetailText();
    }

    public Object getPayload() {
        return payload;
    }

    public boolean isPrebuilt() {
        return prebuilt;
    }

    /** Attach extra data to this entry */
    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public ScanItemBase getScanItem() {
        return scanItem;
    }
}
