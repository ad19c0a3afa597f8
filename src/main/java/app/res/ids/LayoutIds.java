/*
 * Holds two mutable integer constants whose values differ by one.
 */
package app.res.ids;

public abstract class LayoutIds {
    public static int layoutEntry164 = 2131493028;
    public static int layoutEntry165 = 2131493029;
}
