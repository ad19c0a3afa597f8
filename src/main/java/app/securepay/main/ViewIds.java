/*
 * Maps view names to integer view ids used with findViewById, in public, static, non-final fields.
 * Several are looked up by the dialog and fragments in this package, and those lookups rely on the
 * inflated layout holding a view with that id, since most results are cast or used directly.
 */
package app.securepay.main;

public abstract class ViewIds {
    public static int actionButton = 2131296336;
    public static int actionText = 2131296571;
    public static int action_allowlist = 2131296337;
    public static int action_setting = 2131296572;
    public static int backgroundLayout = 2131297105;
    /**
     * RiskDialogWrapper.show looks this id up in the shown dialog and sets the found view's alpha
     * to 1.
     */
    public static int dialogPanel = 2131297109;
    /**
     * viewC is the first app bar id tried by ToolbarPreferenceFragment and the only one
     * SecurePayDisabledFragment tries; viewD, below, is the fallback.
     */
    public static int viewC = 2131296350;
    public static int viewCapC = 2131296604;
    public static int viewD = 2131296351;
    public static int appBarLayout = 2131296617;
    public static int appIcon = 2131296352;
    public static int appList = 2131296619;
    public static int appName = 2131296353;
    public static int app_bar_layout = 2131296621;
    public static int bottomBar = 2131296376;
    public static int bottomMarginView = 2131296622;
    public static int bottomPanel = 2131296377;
    public static int viewCapH = 2131296623;
    public static int btnNegative = 2131296385;
    public static int btnPositive = 2131296627;
    public static int categoryTitle = 2131296386;
    public static int checkBox = 2131296628;
    public static int completeContainer = 2131296387;
    public static int contentContainer = 2131296654;
    public static int contentScrollView = 2131296388;
    public static int contentShadow = 2131296656;
    public static int countText = 2131296394;
    public static int descriptionText = 2131296657;
    public static int detailLayout = 2131296396;
    public static int viewCapN = 2131296660;
    /**
     * viewO is read as the risk dialog's check box; isTrustChecked tolerates its absence.
     */
    public static int viewO = 2131296409;
    public static int detailText = 2131296662;
    public static int divider = 2131296431;
    public static int emptyView = 2131296663;
    public static int empty_view = 2131296438;
    public static int fragmentContainer = 2131296697;
    /**
     * viewR is stored as the risk dialog's content layout.
     */
    public static int viewR = 2131296439;
    public static int headerIcon = 2131296700;
    public static int headerSubtitle = 2131296440;
    public static int headerTitle = 2131296835;
    public static int icon = 2131296441;
    public static int iconContainer = 2131296842;
    public static int ivBackground = 2131296503;
    public static int viewCapU = 2131296855;
    public static int viewV = 2131296513;
    public static int linear_content_layout = 2131296856;
    /**
     * viewW is the header view hidden by ToolbarPreferenceFragment when SecureFlags.isEnabled is
     * true.
     */
    public static int viewW = 2131296514;
    public static int viewCapW = 2131296864;
    public static int loadingView = 2131296515;
    public static int menuAdd = 2131296869;
    public static int menuCancel = 2131296530;
    public static int menuSelectAll = 2131296870;
    public static int messageText = 2131296537;
    public static int percentLayout = 2131296871;
    public static int percentText = 2131296872;
    public static int recyclerView = 2131297099;
    public static int riskImage = 2131296873;
    public static int riskItemContainer = 2131296874;
    public static int riskView = 2131296875;
    /**
     * viewE0 is the clickable text view that opens the setting activity in
     * SecurePayDisabledFragment; a missing view only logs a warning.
     */
    public static int viewE0 = 2131296901;
    public static int scanAnimView = 2131296905;
    public static int scanCircleBg = 2131296936;
    public static int scanCircleView = 2131296938;
    public static int scanCircleWaveView = 2131296973;
    public static int scanCompleteIg = 2131297027;
    public static int scanIcon = 2131297028;
    public static int scanLayout = 2131297031;
    /**
     * viewM0 is the toolbar id both fragments use; if absent, their toolbar setup is skipped.
     */
    public static int viewM0 = 2131297033;
    public static int scanStatus = 2131297049;
    public static int scoreText = 2131297050;
    public static int secondaryTitle = 2131297051;
    public static int smartShieldDetailsText = 2131297055;
    public static int smartShieldLogoText = 2131297056;
    /**
     * viewS0 must be a text view in the risk dialog body, since its text is set without a null
     * check.
     */
    public static int viewS0 = 2131297060;
    public static int summaryText = 2131297061;
    public static int switchStatus = 2131297062;
    public static int title = 2131297063;
    public static int titleScrollView = 2131297066;
    public static int viewX0 = 2131297067;
    public static int titleShadow = 2131297068;
    public static int titleText = 2131297069;
    public static int toastLayout = 2131297100;
    public static int toolbar = 2131297101;
    public static int trustedText = 2131297102;
    public static int tvContent = 2131297103;
    public static int tvTitle = 2131297104;
    public static int detectAnimationView = 2131297106;
    public static int detectText = 2131297107;
    public static int toastContainer = 2131297108;
    public static int protectSummary = 2131297110;
    public static int securityShield = 2131297111;
    public static int safetyIcon = 2131297112;
}
