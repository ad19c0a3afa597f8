/*
 * Holds one integer attribute resource id in a mutable static field.
 */
package app.securepay.main;

public abstract class AttrIds {
    public static int fadeIn = 2130772050;
}
