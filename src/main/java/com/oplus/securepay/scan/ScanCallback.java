/*
 * Callback for a scan result object with its context and position.
 */
package com.oplus.securepay.scan;

import android.content.Context;

public interface ScanCallback {
    void onScanResult(Object resultObj, Context context, int position);
}
