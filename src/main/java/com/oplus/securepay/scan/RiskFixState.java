package com.oplus.securepay.scan;

/**
 * Fix state of a single risk.
 */
public enum RiskFixState {
    /**
     * Ordinals follow declaration order, so reordering changes ordinal values.
     */
    UNTREATED,
    FIXING,
    FIXED
}
