/*
 * Resource ids kept as public non-final static ints, so callers read them at run time.
 */
package app.resources;

public abstract class Strings {
    public static int search_second_title = 2131820581;
    public static int confirm = 2131820652;
    public static int plurals2 = 2131820653;
}
