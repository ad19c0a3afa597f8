package app.securepay.main;

/**
 * Dimension resource ids. Each value must match the built resources, and non-final fields are read
 * at run time.
 */
public abstract class DimenIds {
    public static int idA = 2131887127;
    public static int idB = 2131887134;
}
