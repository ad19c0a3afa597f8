/*
 * Holds a single mutable integer constant under one field.
 */
package app.res.ids;

public abstract class DrawableIds {
    public static int drawableId = 2131100854;
}
