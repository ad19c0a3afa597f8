/*
 * Two public static int fields holding fixed values; neither is final.
 */
package app.resources;

public abstract class Bool {
    public static int bool0 = 2131034125;
    public static int bool1 = 2131034130;
}
