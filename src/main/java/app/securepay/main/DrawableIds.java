package app.securepay.main;

/**
 * Drawable resource ids. Field order does not follow value order: the Cap entries sit between D
 * and E but hold higher values. Compare entries by value, not by position, when updating them.
 */
public abstract class DrawableIds {
    public static int drawableA = 2131231275;
    public static int drawableB = 2131231276;
    public static int drawableC = 2131231277;
    public static int drawableD = 2131231278;
    public static int drawableCapA = 2131231670;
    public static int drawableCapB = 2131231671;
    public static int drawableCapC = 2131231686;
    public static int drawableE = 2131231279;
    public static int drawableF = 2131231280;
    public static int drawableG = 2131231558;
    public static int drawableH = 2131231559;
    public static int drawableI = 2131231560;
    public static int drawableJ = 2131231561;
    public static int drawableK = 2131231563;
    public static int drawableL = 2131231564;
    public static int drawableM = 2131231565;
    public static int drawableN = 2131231566;
    public static int drawableO = 2131231567;
    public static int drawableP = 2131231568;
    public static int drawableQ = 2131231569;
    public static int drawableR = 2131231577;
    public static int drawableS = 2131231578;
    public static int drawableT = 2131231591;
    public static int drawableU = 2131231592;
    public static int drawableV = 2131231593;
    public static int drawableW = 2131231594;
    public static int drawableX = 2131231661;
    public static int drawableY = 2131231662;
    public static int drawableZ = 2131231669;
}
