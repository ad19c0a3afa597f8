/*
 * Groups twelve mutable static int view ids. Because the fields aren't final, a reader gets
 * whatever value was last assigned to them.
 */
package ResourceIds;

public abstract class ViewIds {
    public static int viewOne = 2131296381;
    public static int viewTwo = 2131296382;
    public static int viewThree = 2131296384;
    public static int viewFour = 2131296392;
    public static int viewFive = 2131296393;
    public static int viewSix = 2131296481;
    public static int viewSeven = 2131296881;
    public static int viewEight = 2131296884;
    public static int viewNine = 2131297027;
    public static int viewTen = 2131297072;
    public static int viewEleven = 2131297074;
    public static int viewTwelve = 2131297076;
}
