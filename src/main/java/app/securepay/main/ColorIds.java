/*
 * Groups integer identifier values as public static fields that are not declared final.
 */
package app.securepay.main;

public abstract class ColorIds {
    public static int securityChannelPreferences = 2132017152;
    public static int mainPreferences = 2132017153;
    public static int blankTitlePreferences = 2132017154;
    public static int idD = 2132017157;
}
