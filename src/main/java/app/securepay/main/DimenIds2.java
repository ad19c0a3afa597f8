/*
 * Maps dimension names to integer dimension resource ids in public, static, non-final fields,
 * which callers resolve to pixel sizes through the resources.
 */
package app.securepay.main;

public abstract class DimenIds2 {
    public static int appIconSize = 2131165289;
    public static int bankIconSize = 2131165290;
    public static int collapsedHeight = 2131165330;
    public static int maxMargin = 2131166435;
    public static int navigationBarMinHeight = 2131166436;
    public static int scanMarginBottom = 2131166437;
    public static int scanMarginTop = 2131166474;
    public static int stickyInset = 2131166475;
    public static int titleFadeRange = 2131166868;
    public static int titleFadeStart = 2131166869;
    public static int titleHorizontalMargin = 2131167115;
    /**
     * ToolbarPreferenceFragment adds dimenL's pixel size to the top inset to get the list's top
     * padding.
     */
    public static int dimenL = 2131167174;
    public static int titleOffset = 2131167188;
    public static int dimenN = 2131167189;
    public static int dimenO = 2131167190;
    public static int dimenP = 2131167191;
    public static int toolbarHeight = 2131167192;
    public static int dimenR = 2131167193;
}
