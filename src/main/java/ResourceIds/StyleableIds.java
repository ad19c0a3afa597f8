/*
 * Holds styleable arrays and index constants as mutable statics. The index fields D through I (1,
 * 2, 5, 6, 7, 8) all fall inside the nine-element styleableSubset.
 */
package ResourceIds;

public abstract class StyleableIds {
    public static int[] styleableAttrs = new int[0];
    public static int styleableIndexC = 0;
    public static int[] styleableSubset = {16842994, 2130968664, 2130968740, 2130969173, 2130969174, 2130969176, 2130969177, 2130969178, 2130969629};
    public static int styleableIndexD = 1;
    public static int styleableIndexE = 2;
    public static int styleableIndexF = 5;
    public static int styleableIndexG = 6;
    public static int styleableIndexH = 7;
    public static int styleableIndexI = 8;
}
