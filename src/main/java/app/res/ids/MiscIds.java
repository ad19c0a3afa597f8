/*
 * Holds one mutable integer, the value StyleableIds.layoutAttrs skips.
 */
package app.res.ids;

public abstract class MiscIds {
    public static int miscId = 2130969364;
}
