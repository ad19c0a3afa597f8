/*
 * Base for scan items pairing a context with a SecurityItem; subclasses supply title and summary
 * and receive scan results.
 */
package com.oplus.securepay.scan;

import android.content.Context;

import app.security.SecurityItem;

public abstract class ScanItemBase implements ScanCallback {
    protected Context context;
    protected SecurityItem scanItem;

    public abstract String getSummary();

    public abstract String getTitle();

    public ScanItemBase(Context context, SecurityItem securityItem) {
        this.context = context;
        this.scanItem = securityItem;
    }
}
