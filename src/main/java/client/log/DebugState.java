/*
 * Exposes a private static debug flag, false by default, through isEnabled.
 */
package client.log;

public abstract class DebugState {
    private static boolean enabled;

    public static final boolean isEnabled() {
        return enabled;
    }
}
