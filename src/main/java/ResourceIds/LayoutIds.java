/*
 * Holds two mutable static int layout ids, read by field name.
 */
package ResourceIds;

public abstract class LayoutIds {
    public static int layoutOne = 2131492943;
    public static int layoutTwo = 2131492944;
}
