/*
 * Holds two process-wide boolean switches in static fields, both false until a setter runs, with
 * every caller sharing the same values.
 */
package com.oplus.securepay.util;

public abstract class SecureFlags {
    private static boolean enabled;
    private static boolean pending;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        SecureFlags.enabled = enabled;
    }

    public static void setPending(boolean pending) {
        SecureFlags.pending = pending;
    }
}
