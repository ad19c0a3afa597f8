/*
 * Holds integer resource ids for two animations in static fields.
 */
package app.securepay.main;

public abstract class AnimIds {
    public static int secureFlagEnabled = 2131034127;
    public static int secureFlagPending = 2131034129;
}
