/*
 * Maps layout names to integer layout resource ids in public, static, non-final fields; callers
 * inflate them, and each layout must contain the views those callers look up.
 */
package app.securepay.main;

public abstract class LayoutIds {
    public static int accessibilityRiskItem = 2131492892;
    public static int activityAllowList = 2131493165;
    public static int activitySecurePayMain = 2131492893;
    public static int layoutCapB = 2131493167;
    public static int allowedAppItem = 2131492894;
    public static int appRiskItem = 2131493171;
    public static int containerActivity = 2131493172;
    /**
     * layoutD is the whole view of SecurePayDisabledFragment.
     */
    public static int layoutD = 2131493052;
    public static int layoutCapE = 2131493173;
    public static int fragment_apps_empty = 2131493053;
    public static int installAppPreference = 2131493175;
    public static int maliciousAppIcons = 2131493057;
    public static int maliciousAppRiskItem = 2131493060;
    public static int layoutH = 2131493061;
    public static int riskAppGroup = 2131493062;
    /**
     * layoutJ replaces title and body as the risk dialog header for dialog type 4.
     */
    public static int layoutJ = 2131493063;
    /**
     * layoutK supplies the preference list; its root must be the recycler subclass
     * ToolbarPreferenceFragment casts to.
     */
    public static int layoutK = 2131493064;
    public static int riskDialog = 2131493065;
    public static int riskItemLayout = 2131493066;
    public static int riskTextLayout = 2131493067;
    public static int scanRecordCategory = 2131493068;
    public static int secondHomeDetectRoot = 2131493069;
    public static int layoutQ = 2131493071;
    public static int securityChannelPreference = 2131493074;
    public static int smartShieldDetailsPreference = 2131493075;
    public static int smartShieldLogoPreference = 2131493076;
    public static int titleLayout = 2131493077;
    public static int unInstallAppPreference = 2131493084;
    public static int secondHomeDetectToast = 2131493160;
    /**
     * layoutX is the risk dialog body and must contain the text view with id viewS0.
     */
    public static int layoutX = 2131493161;
    public static int protectAppList = 2131493163;
    public static int layoutZ = 2131493164;
}
