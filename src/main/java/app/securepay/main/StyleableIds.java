/*
 * Holds integer arrays of identifiers and plain int values in public static fields.
 * scanCircleWaveViewNormalSrc and scanCircleWaveViewRedSrc are 0 and 1, the two valid positions in
 * the two-element scanCircleWaveView array.
 */
package app.securepay.main;

public abstract class StyleableIds {
    public static int[] attrsA = new int[]{2130969751};
    public static int[] attrsC = new int[]{2130969987, 2130969988, 2130969989, 2130969990, 2130969991};
    public static int[] scanCircleWaveView = new int[]{2130969992, 2130969993};
    public static int[] attrsJ = new int[]{2130969600};
    public static int valueB = 0;
    public static int valueD = 0;
    public static int valueE = 2;
    public static int valueF = 4;
    public static int scanCircleWaveViewNormalSrc = 0;
    public static int scanCircleWaveViewRedSrc = 1;
}
