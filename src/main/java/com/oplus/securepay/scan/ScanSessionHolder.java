package com.oplus.securepay.scan;

/**
 * Holder for the current scan session tag.
 */
public abstract class ScanSessionHolder {
    /**
     * Process-wide and unsynchronized; null until first set.
     */
    private static String sessionTag;

    public static String getSessionTag() {
        return sessionTag;
    }

    public static void setSessionTag(String sessionTag) {
        ScanSessionHolder.sessionTag = sessionTag;
    }
}
