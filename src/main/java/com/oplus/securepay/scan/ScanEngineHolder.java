/*
 * Lazily created process-wide holder for a scan engine reference. getInstance uses double-checked
 * locking, so concurrent first callers still get one instance.
 */
package com.oplus.securepay.scan;

import app.security.SecurityScanManager;

/**
 * Singleton holding the shared scan engine reference.
 */
public class ScanEngineHolder {
    /**
     * volatile makes the unlocked first check see a fully constructed holder.
     */
    private static volatile ScanEngineHolder instance;
    private SecurityScanManager scanEngine;

    private ScanEngineHolder() {
    }

    public static ScanEngineHolder getInstance() {
        if (instance == null) {
            synchronized (ScanEngineHolder.class) {
                if (instance == null) {
                    instance = new ScanEngineHolder();
                }
            }
        }
        return instance;
    }

    public void setScanEngine(SecurityScanManager scanEngine) {
        this.scanEngine = scanEngine;
    }
}
