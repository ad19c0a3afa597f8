package app.securepay.main;

/**
 * View ids used with findViewById. Lowercase and Cap names interleave, and past viewZ the values
 * do not follow field order. Ids used here: viewS0 for the dialog message, viewR for the content
 * layout, viewO for the trust checkbox, viewW for the header and viewE0 for the settings button.
 */
public abstract class ViewIds {
    public static int viewA = 2131296336;
    public static int viewCapA = 2131296571;
    public static int viewB = 2131296337;
    public static int viewCapB = 2131296572;
    /**
     * The app bar lookup tries viewC first and falls back to viewD.
     */
    public static int viewC = 2131296350;
    public static int viewCapC = 2131296604;
    public static int viewD = 2131296351;
    public static int viewCapD = 2131296617;
    public static int viewE = 2131296352;
    public static int viewCapE = 2131296619;
    public static int viewF = 2131296353;
    public static int viewCapF = 2131296621;
    public static int viewG = 2131296376;
    public static int viewCapG = 2131296622;
    public static int viewH = 2131296377;
    public static int viewCapH = 2131296623;
    public static int viewI = 2131296385;
    public static int viewCapI = 2131296627;
    public static int viewJ = 2131296386;
    public static int viewCapJ = 2131296628;
    public static int viewK = 2131296387;
    public static int viewCapK = 2131296654;
    public static int viewL = 2131296388;
    public static int viewCapL = 2131296656;
    public static int viewM = 2131296394;
    public static int viewCapM = 2131296657;
    public static int viewN = 2131296396;
    public static int viewCapN = 2131296660;
    public static int viewO = 2131296409;
    public static int viewCapO = 2131296662;
    public static int viewP = 2131296431;
    public static int viewCapP = 2131296663;
    public static int viewQ = 2131296438;
    public static int viewCapQ = 2131296697;
    public static int viewR = 2131296439;
    public static int viewCapR = 2131296700;
    public static int viewS = 2131296440;
    public static int viewCapS = 2131296835;
    public static int viewT = 2131296441;
    public static int viewCapT = 2131296842;
    public static int viewU = 2131296503;
    public static int viewCapU = 2131296855;
    public static int viewV = 2131296513;
    public static int viewCapV = 2131296856;
    public static int viewW = 2131296514;
    public static int viewCapW = 2131296864;
    public static int viewX = 2131296515;
    public static int viewCapX = 2131296869;
    public static int viewY = 2131296530;
    public static int viewCapY = 2131296870;
    public static int viewZ = 2131296537;
    public static int viewCapZ = 2131296871;
    public static int viewA0 = 2131296872;
    public static int viewCapA0 = 2131297099;
    public static int viewB0 = 2131296873;
    public static int viewC0 = 2131296874;
    public static int viewD0 = 2131296875;
    public static int viewE0 = 2131296901;
    public static int viewF0 = 2131296905;
    public static int viewG0 = 2131296936;
    public static int viewH0 = 2131296938;
    public static int viewI0 = 2131296973;
    public static int viewJ0 = 2131297027;
    public static int viewK0 = 2131297028;
    public static int viewL0 = 2131297031;
    /**
     * Both fragments look up the toolbar under viewM0, so changing it affects both screens.
     */
    public static int viewM0 = 2131297033;
    public static int viewN0 = 2131297049;
    public static int viewO0 = 2131297050;
    public static int viewP0 = 2131297051;
    public static int viewQ0 = 2131297055;
    public static int viewR0 = 2131297056;
    public static int viewS0 = 2131297060;
    public static int viewT0 = 2131297061;
    public static int viewU0 = 2131297062;
    public static int viewV0 = 2131297063;
    public static int viewW0 = 2131297066;
    public static int viewX0 = 2131297067;
    public static int viewY0 = 2131297068;
    public static int viewZ0 = 2131297069;
}
