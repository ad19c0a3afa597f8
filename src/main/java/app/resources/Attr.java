/*
 * Seventeen public static int fields, attr0 to attr16, each set to a fixed value when the class
 * initializes. None is final, so any code may reassign one and every later reader sees the new
 * value; the abstract class is never instantiated.
 */
package app.resources;

public abstract class Attr {
    public static int attr0 = 2130968972;
    public static int attr1 = 2130969005;
    public static int attr2 = 2130969015;
    public static int attr3 = 2130969018;
    public static int attr4 = 2130969208;
    public static int attr5 = 2130969226;
    public static int attr6 = 2130969232;
    public static int attr7 = 2130969251;
    public static int attr8 = 2130969258;
    public static int attr9 = 2130969275;
    public static int attr10 = 2130969276;
    public static int attr11 = 2130969324;
    public static int attr12 = 2130969330;
    public static int attr13 = 2130969332;
    public static int attr14 = 2130969335;
    public static int attr15 = 2130969344;
    public static int attr16 = 2130969346;
}
