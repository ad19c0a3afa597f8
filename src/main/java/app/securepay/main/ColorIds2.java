package app.securepay.main;

/**
 * Color resource ids held as plain mutable ints. Each must match the packaged resources. The
 * values have gaps, so no id can be derived from its neighbour.
 */
public abstract class ColorIds2 {
    public static int colorA = 2131099826;
    public static int colorB = 2131099827;
    public static int colorC = 2131099828;
    public static int colorD = 2131099832;
    public static int colorE = 2131099833;
    public static int colorF = 2131102278;
    public static int colorG = 2131102279;
    public static int colorH = 2131102280;
    public static int colorI = 2131102281;
    public static int colorJ = 2131102282;
    public static int colorK = 2131102283;
    public static int colorL = 2131102284;
    public static int colorM = 2131102285;
    public static int colorN = 2131102286;
    public static int colorO = 2131102288;
    public static int colorP = 2131102289;
    public static int colorQ = 2131102291;
    public static int colorR = 2131102293;
    public static int colorS = 2131102294;
    public static int colorT = 2131102296;
    public static int colorU = 2131102588;
}
