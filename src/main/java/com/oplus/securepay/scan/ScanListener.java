/*
 * Receives scan lifecycle events: start, per-item progress and completion with a percentage,
 * finish flags, and permission requests and grants.
 */
package com.oplus.securepay.scan;

import app.security.SecurityItem;

public interface ScanListener {
    void onItemProgress(SecurityItem securityItem, int progress);

    void onItemScanned(SecurityItem securityItem, int progress);

    void onScanFinished(boolean allItemsScanned, boolean isNeedNotify);

    void onScanStarted();

    void onPermissionRequired();

    void onPermissionGranted();
}
