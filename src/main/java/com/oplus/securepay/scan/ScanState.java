package com.oplus.securepay.scan;

/**
 * State flow of the scanning pipeline.
 */
public enum ScanState {
    /** Not initialized yet; initialization is needed before scanning can start */
    PRE_INITIALIZE,
    /** Initialized; scanning can start */
    INITIALIZED,
    /** Scan is running */
    RUNNING,
    /** Scan finished; re-initialization is required before another run */
    FINISHED
}
