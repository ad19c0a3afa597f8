/*
 * Forty-eight public static int fields with fixed, distinct values: five named ones, then dimen5
 * to dimen47. None is final, so a reassignment at runtime is visible to every reader. The values
 * rise in two separate ascending runs, so declaration order matches value order only within each
 * run.
 */
package app.resources;

public abstract class Dimen {
    public static int listPadding = 2131166059;
    public static int riskTopMargin = 2131166064;
    public static int topMargin = 2131166070;
    public static int primaryTitleTextSize = 2131166071;
    public static int secondaryTitleTextSize = 2131166072;
    public static int dimen5 = 2131166079;
    public static int dimen6 = 2131166080;
    public static int dimen7 = 2131167143;
    public static int dimen8 = 2131167145;
    public static int dimen9 = 2131167146;
    public static int dimen10 = 2131167151;
    public static int dimen11 = 2131167159;
    public static int dimen12 = 2131167167;
    public static int dimen13 = 2131167229;
    public static int dimen14 = 2131167230;
    public static int dimen15 = 2131167233;
    public static int dimen16 = 2131167234;
    public static int dimen17 = 2131167254;
    public static int dimen18 = 2131167265;
    public static int dimen19 = 2131167273;
    public static int dimen20 = 2131167274;
    public static int dimen21 = 2131167279;
    /**
     * The second ascending run starts here. dimen22 (2131165292) is below every earlier field, and
     * dimen22 to dimen47 climb only to 2131166057, still below listPadding at 2131166059, so the
     * two runs never overlap.
     */
    public static int dimen22 = 2131165292;
    public static int dimen23 = 2131165512;
    public static int dimen24 = 2131165513;
    public static int dimen25 = 2131165514;
    public static int dimen26 = 2131165557;
    public static int dimen27 = 2131165558;
    public static int dimen28 = 2131165560;
    public static int dimen29 = 2131165561;
    public static int dimen30 = 2131165886;
    public static int dimen31 = 2131166040;
    public static int dimen32 = 2131166041;
    public static int dimen33 = 2131166042;
    public static int dimen34 = 2131166043;
    public static int dimen35 = 2131166044;
    public static int dimen36 = 2131166045;
    public static int dimen37 = 2131166046;
    public static int dimen38 = 2131166047;
    public static int dimen39 = 2131166048;
    public static int dimen40 = 2131166049;
    public static int dimen41 = 2131166051;
    public static int dimen42 = 2131166052;
    public static int dimen43 = 2131166053;
    public static int dimen44 = 2131166054;
    public static int dimen45 = 2131166055;
    public static int dimen46 = 2131166056;
    public static int dimen47 = 2131166057;
}
