package app.securepay.main;

/**
 * Layout ids passed to inflate. Used here: layoutX for the dialog content, layoutJ for the type 4
 * header, layoutK for the preference list and layoutD for the disabled screen. The values must
 * match the packaged layouts.
 */
public abstract class LayoutIds {
    public static int layoutA = 2131492892;
    public static int layoutCapA = 2131493165;
    public static int layoutB = 2131492893;
    public static int layoutCapB = 2131493167;
    public static int layoutC = 2131492894;
    public static int layoutCapC = 2131493171;
    public static int layoutCapD = 2131493172;
    public static int layoutD = 2131493052;
    public static int layoutCapE = 2131493173;
    public static int layoutE = 2131493053;
    public static int layoutCapF = 2131493175;
    public static int layoutF = 2131493057;
    public static int layoutG = 2131493060;
    public static int layoutH = 2131493061;
    public static int layoutI = 2131493062;
    public static int layoutJ = 2131493063;
    public static int layoutK = 2131493064;
    public static int layoutL = 2131493065;
    public static int layoutM = 2131493066;
    public static int layoutN = 2131493067;
    public static int layoutO = 2131493068;
    public static int layoutP = 2131493069;
    public static int layoutQ = 2131493071;
    public static int layoutR = 2131493074;
    public static int layoutS = 2131493075;
    public static int layoutT = 2131493076;
    public static int layoutU = 2131493077;
    public static int layoutV = 2131493084;
    public static int layoutW = 2131493160;
    public static int layoutX = 2131493161;
    public static int layoutY = 2131493163;
    public static int layoutZ = 2131493164;
}
