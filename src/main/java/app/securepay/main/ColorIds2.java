/*
 * Maps color names to integer color resource ids held in public, static, non-final fields, so any
 * code can reassign one and later lookups use the new value.
 */
package app.securepay.main;

public abstract class ColorIds2 {
    public static int riskColor = 2131099826;
    public static int detectRing = 2131099827;
    public static int toastBackground = 2131099828;
    public static int toastText = 2131099832;
    public static int warningText = 2131099833;
    public static int secondHomeBackground = 2131102278;
    public static int safe = 2131102279;
    public static int defaultBackground = 2131102280;
    public static int navigationBar = 2131102281;
    public static int nightBackground = 2131102282;
    public static int riskTextColor = 2131102283;
    public static int trustedTitleColor = 2131102284;
    public static int secondaryTitleColor = 2131102285;
    public static int primaryColor = 2131102286;
    public static int safeBackground = 2131102288;
    public static int riskBackground = 2131102289;
    /**
     * Ids skip values between neighbors, so one id cannot be derived by adding to another.
     */
    public static int colorQ = 2131102291;
    public static int colorR = 2131102293;
    public static int colorS = 2131102294;
    public static int colorT = 2131102296;
    public static int statusBarColor = 2131102588;
}
