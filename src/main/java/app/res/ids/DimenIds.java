/*
 * Holds integer constants in public static fields that are not final, so any code can reassign
 * them. Each value equals its name's numeric suffix plus 2131165184, for example dimenEntry1076
 * holds 2131166260.
 */
package app.res.ids;

public abstract class DimenIds {
    public static int dimenEntry1076 = 2131166260;
    public static int dimenEntry1077 = 2131166261;
    public static int dimenEntry1078 = 2131166262;
    public static int dimenEntry1079 = 2131166263;
    public static int dimenEntry1080 = 2131166264;
    public static int dimenEntry1081 = 2131166265;
    public static int dimenEntry1082 = 2131166266;
    public static int dimenEntry1084 = 2131166268;
    public static int dimenEntry1085 = 2131166269;
    public static int dimenEntry1086 = 2131166270;
    public static int dimenEntry1087 = 2131166271;
    public static int dimenEntry1088 = 2131166272;
    public static int dimenEntry1089 = 2131166273;
    public static int dimenEntry1090 = 2131166274;
    public static int dimenEntry1091 = 2131166275;
    public static int dimenEntry1093 = 2131166277;
    public static int dimenEntry1094 = 2131166278;
    public static int dimenEntry1095 = 2131166279;
    /**
     * Far from the other entries, yet the same offset holds: 2119 plus 2131165184 gives
     * 2131167303.
     */
    public static int dimenEntry2119 = 2131167303;
}
