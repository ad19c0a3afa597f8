/*
 * Forty public static int fields, id0 to id39, each given a fixed, distinct value; none is final,
 * so a reassignment is visible to every reader. The values form two ascending runs, id0 to id13
 * and id14 to id39.
 */
package app.resources;

public abstract class Id {
    public static int id0 = 2131296632;
    public static int id1 = 2131296670;
    public static int id2 = 2131296702;
    public static int id3 = 2131296831;
    public static int id4 = 2131296841;
    public static int id5 = 2131296921;
    public static int id6 = 2131296968;
    public static int id7 = 2131296976;
    public static int id8 = 2131296977;
    public static int id9 = 2131297005;
    public static int id10 = 2131297006;
    public static int id11 = 2131297007;
    public static int id12 = 2131297033;
    public static int id13 = 2131297071;
    /**
     * The second run begins here. id14 (2131296273) is lower than id0, and the run ends at id39
     * (2131296618), still below id0 (2131296632), so the two ranges are disjoint.
     */
    public static int id14 = 2131296273;
    public static int id15 = 2131296357;
    public static int id16 = 2131296358;
    public static int id17 = 2131296359;
    public static int id18 = 2131296400;
    public static int id19 = 2131296408;
    public static int id20 = 2131296416;
    public static int id21 = 2131296445;
    public static int id22 = 2131296447;
    public static int id23 = 2131296452;
    public static int id24 = 2131296455;
    public static int id25 = 2131296456;
    public static int id26 = 2131296461;
    public static int id27 = 2131296462;
    public static int id28 = 2131296463;
    public static int id29 = 2131296467;
    public static int id30 = 2131296468;
    public static int id31 = 2131296469;
    public static int id32 = 2131296470;
    public static int id33 = 2131296514;
    public static int id34 = 2131296533;
    public static int id35 = 2131296597;
    public static int id36 = 2131296598;
    public static int id37 = 2131296605;
    public static int id38 = 2131296606;
    public static int id39 = 2131296618;
}
