/*
 * Holds one mutable static int resource id, read by field name.
 */
package ResourceIds;

public abstract class AttrIds {
    public static int themeAttr = 2130969175;
}
