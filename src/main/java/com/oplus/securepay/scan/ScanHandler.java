package com.oplus.securepay.scan;

/**
 * Scan engine lifecycle control contract.
 */
public interface ScanHandler {
    /**
     * ScanTask calls initItems before each run and resetItems after it ends.
     */
    void initItems();

    void scanItem();

    void resetItems();
}
