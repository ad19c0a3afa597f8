/*
 * Holds two mutable integers, each 2131886080 plus its name's suffix.
 */
package app.res.ids;

public abstract class StringIds {
    public static int stringEntry610 = 2131886690;
    public static int stringEntry916 = 2131886996;
}
