/*
 * Holds one menu resource id in a mutable static integer field.
 */
package app.securepay.main;

public abstract class MenuIds {
    public static int accessibilityWhitePackages = 2130903072;
}
