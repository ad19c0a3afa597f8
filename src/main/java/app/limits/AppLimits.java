/*
 * Holds mutable static limits: a two-hour timeout and forty entries.
 */
package app.limits;

public abstract class AppLimits {

    public static long TIMEOUT_MILLIS = 120 * 60 * 1000;
    public static int MAX_ENTRIES = 40;

}
