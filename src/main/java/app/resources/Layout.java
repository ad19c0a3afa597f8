/*
 * Sixteen public static int fields, layout0 to layout15, whose fixed values strictly increase in
 * declaration order, from 2131492958 to 2131493059. They are not final, so a reassignment is
 * shared by all readers.
 */
package app.resources;

public abstract class Layout {
    public static int layout0 = 2131492958;
    public static int layout1 = 2131492959;
    public static int layout2 = 2131492969;
    public static int layout3 = 2131492970;
    public static int layout4 = 2131492971;
    public static int layout5 = 2131492974;
    public static int layout6 = 2131492975;
    public static int layout7 = 2131492976;
    public static int layout8 = 2131492977;
    public static int layout9 = 2131492978;
    public static int layout10 = 2131492986;
    public static int layout11 = 2131492987;
    public static int layout12 = 2131492992;
    public static int layout13 = 2131493015;
    public static int layout14 = 2131493058;
    public static int layout15 = 2131493059;
}
