/*
 * Single-method listener that hands back the fix state of one scan.
 */
package com.oplus.securepay.category.app;

import com.oplus.securepay.scan.RiskFixState;

public interface ScanResultCallback {
    /**
     * Receives the scan result.
     */
    void onResult(RiskFixState scanResult);
}
