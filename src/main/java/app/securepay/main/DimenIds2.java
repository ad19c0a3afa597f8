package app.securepay.main;

/**
 * Dimension resource ids. ToolbarPreferenceFragment uses dimenL as the extra top padding of its
 * list. The values must match the packaged resources.
 */
public abstract class DimenIds2 {
    public static int dimenA = 2131165289;
    public static int dimenB = 2131165290;
    public static int dimenC = 2131165330;
    public static int dimenD = 2131166435;
    public static int dimenE = 2131166436;
    public static int dimenF = 2131166437;
    public static int dimenG = 2131166474;
    public static int dimenH = 2131166475;
    public static int dimenI = 2131166868;
    public static int dimenJ = 2131166869;
    public static int dimenK = 2131167115;
    public static int dimenL = 2131167174;
    public static int dimenM = 2131167188;
    public static int dimenN = 2131167189;
    public static int dimenO = 2131167190;
    public static int dimenP = 2131167191;
    public static int dimenQ = 2131167192;
    public static int dimenR = 2131167193;
}
