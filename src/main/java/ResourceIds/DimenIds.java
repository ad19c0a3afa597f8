/*
 * Holds two mutable static int dimension ids, read by field name.
 */
package ResourceIds;

public abstract class DimenIds {
    public static int dimenSmall = 2131165562;
    public static int dimenLarge = 2131165763;
}
