/*
 * Maps drawable names to integer drawable resource ids in public, static, non-final fields, so any
 * code can reassign an id and every later reader sees the change. Several bank icon fields sit
 * beside a default bank icon.
 */
package app.securepay.main;

public abstract class DrawableIds {
    public static int appCategoryIcon = 2131231275;
    /**
     * The bank icon ids do not increase with field order, so no id can be derived from a
     * neighbor's.
     */
    public static int bankIconBeijing = 2131231276;
    public static int bankIconDefault = 2131231277;
    public static int bankIconGansu = 2131231278;
    public static int bankIconLzb = 2131231670;
    public static int bankIconQdccb = 2131231671;
    public static int bankIconQhd = 2131231686;
    public static int controlledIcon = 2131231279;
    public static int fraudIcon = 2131231280;
    public static int notificationIcon = 2131231558;
    public static int overflowBackground = 2131231559;
    public static int privacyIcon = 2131231560;
    public static int scanWaveNormal = 2131231561;
    public static int scanWaveRed = 2131231563;
    public static int shadowBottom = 2131231564;
    public static int shadowTop = 2131231565;
    public static int shieldIcon = 2131231566;
    public static int systemCategoryIcon = 2131231567;
    public static int verificationCodeIcon = 2131231568;
    public static int wlanSecurity = 2131231569;
    public static int zalbeTroIcon = 2131231577;
    public static int detectIcon = 2131231578;
    public static int detectWarning = 2131231591;
    public static int detectSuccess = 2131231592;
    public static int back = 2131231593;
    /**
     * The one snake-case name here; references must use this exact spelling.
     */
    public static int ic_securitypay_launcher = 2131231594;
    public static int drawableX = 2131231661;
    public static int drawableY = 2131231662;
    public static int navigationIcon = 2131231669;
}
