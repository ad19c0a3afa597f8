/*
 * Holds two integer identifiers in public static fields that are not final.
 */
package app.securepay.main;

public abstract class DimenIds {
    public static int dialogTheme = 2131887127;
    public static int bottomSheetDialogStyle = 2131887134;
}
