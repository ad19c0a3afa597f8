/*
 * Pairs two integer arrays with named index constants into them, each holding the position it
 * names, so layoutAttrs[layoutAttrsIndex25] reads the 26th element; all fields are static and not
 * final.
 */
package app.res.ids;

public abstract class StyleableIds {
    /**
     * Has no initializer, so it starts at 0, the first element of styleableAttrs.
     */
    public static int styleableAttrsIndex0;
    public static int layoutAttrsIndex25 = 25;
    public static int layoutAttrsIndex26 = 26;
    public static int layoutAttrsIndex29 = 29;
    public static int layoutAttrsIndex30 = 30;
    public static int layoutAttrsIndex31 = 31;
    public static int layoutAttrsIndex32 = 32;
    /**
     * Three elements, so the styleableAttrsIndex fields 0 to 2 cover every position.
     */
    public static int[] styleableAttrs = {16842754, 16842994, 16843087};
    public static int styleableAttrsIndex1 = 1;
    public static int styleableAttrsIndex2 = 2;
    /**
     * Thirty-three elements, indexes 0 to 32; values rise by one except that 2130969364 is
     * skipped, so index 16 holds 2130969363, index 17 holds 2130969365, and layoutAttrsIndex32
     * reads the last, 2130969380.
     */
    public static int[] layoutAttrs = {2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969352, 2130969353,
            2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969362,
            2130969363, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372,
            2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380};
    public static int layoutAttrsIndex1 = 1;
    public static int layoutAttrsIndex2 = 2;
    public static int layoutAttrsIndex3 = 3;
    public static int layoutAttrsIndex4 = 4;
    public static int layoutAttrsIndex6 = 6;
    public static int layoutAttrsIndex8 = 8;
    public static int layoutAttrsIndex9 = 9;
    public static int layoutAttrsIndex10 = 10;
    public static int layoutAttrsIndex11 = 11;
    public static int layoutAttrsIndex12 = 12;
    public static int layoutAttrsIndex13 = 13;
    public static int layoutAttrsIndex14 = 14;
    public static int layoutAttrsIndex15 = 15;
    public static int layoutAttrsIndex16 = 16;
    public static int layoutAttrsIndex18 = 18;
    public static int layoutAttrsIndex19 = 19;
    public static int layoutAttrsIndex20 = 20;
    public static int layoutAttrsIndex21 = 21;
    public static int layoutAttrsIndex22 = 22;
    public static int layoutAttrsIndex23 = 23;
    public static int layoutAttrsIndex24 = 24;
}
