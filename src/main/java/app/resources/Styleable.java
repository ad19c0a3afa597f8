/*
 * Eighty-eight public static int fields, styleable0 to styleable87, and twenty-one int arrays,
 * styleableArray0 to styleableArray20, all set once when the class initializes. The int fields
 * hold small values from 0 to 27, many of them repeated, while the arrays hold large values and
 * range from one element to twenty-eight. Nothing is final, so a reassigned field or an
 * overwritten array element is seen by every reader.
 */
package app.resources;

public abstract class Styleable {
    /**
     * Values repeat freely. styleable5, styleable8, styleable10 and styleable15 all hold 0, and
     * styleable11 and styleable12 both hold 1, so a value cannot be mapped back to a single field.
     */
    public static int styleable0 = 2;
    public static int styleable1 = 21;
    public static int styleable2 = 3;
    public static int styleable3 = 22;
    public static int styleable4 = 23;
    public static int styleable5 = 0;
    public static int styleable6 = 25;
    public static int styleable7 = 26;
    public static int styleable8 = 0;
    public static int styleable9 = 27;
    public static int styleable10 = 0;
    public static int styleable11 = 1;
    public static int styleable12 = 1;
    public static int styleable13 = 2;
    public static int styleable14 = 3;
    public static int styleable15 = 0;
    public static int styleable16 = 4;
    public static int styleable17 = 1;
    public static int styleable18 = 7;
    public static int styleable19 = 2;
    public static int styleable20 = 8;
    public static int styleable21 = 3;
    public static int styleable22 = 9;
    public static int styleable23 = 4;
    public static int styleable24 = 10;
    public static int styleable25 = 5;
    public static int styleable26 = 11;
    public static int styleable27 = 0;
    public static int styleable28 = 0;
    public static int styleable29 = 1;
    public static int styleable30 = 1;
    public static int styleable31 = 2;
    public static int styleable32 = 2;
    public static int styleable33 = 0;
    public static int styleable34 = 1;
    public static int styleable35 = 1;
    public static int styleable36 = 0;
    public static int styleable37 = 0;
    public static int styleable38 = 1;
    public static int styleable39 = 1;
    public static int styleable40 = 2;
    public static int styleable41 = 2;
    public static int styleable42 = 3;
    public static int styleable43 = 0;
    public static int styleable44 = 3;
    public static int styleable45 = 1;
    public static int styleable46 = 4;
    public static int styleable47 = 0;
    public static int styleable48 = 2;
    public static int styleable49 = 5;
    public static int styleable50 = 3;
    public static int styleable51 = 0;
    public static int styleable52 = 4;
    public static int styleable53 = 0;
    public static int styleable54 = 5;
    public static int styleable55 = 6;
    public static int styleable56 = 0;
    public static int styleable57 = 7;
    public static int styleable58 = 1;
    public static int styleable59 = 8;
    public static int styleable60 = 2;
    public static int styleable61 = 3;
    public static int styleable62 = 0;
    public static int styleable63 = 4;
    public static int styleable64 = 1;
    public static int styleable65 = 5;
    public static int styleable66 = 2;
    public static int styleable67 = 7;
    public static int styleable68 = 3;
    public static int styleable69 = 8;
    public static int styleable70 = 9;
    public static int styleable71 = 0;
    public static int styleable72 = 10;
    public static int styleable73 = 1;
    public static int styleable74 = 12;
    public static int styleable75 = 2;
    public static int styleable76 = 13;
    public static int styleable77 = 14;
    public static int styleable78 = 0;
    public static int styleable79 = 15;
    public static int styleable80 = 16;
    public static int styleable81 = 0;
    public static int styleable82 = 17;
    public static int styleable83 = 18;
    public static int styleable84 = 0;
    public static int styleable85 = 19;
    public static int styleable86 = 1;
    public static int styleable87 = 20;

    /**
     * Each array with more than one element is in strictly ascending order, so it stays usable
     * with Arrays.binarySearch only while that order is kept. The arrays are shared mutable
     * objects, so writing to an element changes it for every holder of the reference.
     */
    public static int[] styleableArray0 = {2130968669, 2130968671, 2130968672, 2130969758, 2130969761, 2130969824, 2130970362, 2130970523, 2130970602};
    public static int[] styleableArray1 = {2130968758, 2130968759, 2130968760, 2130968761};
    public static int[] styleableArray2 = {2130969008, 2130969010, 2130969945};
    public static int[] styleableArray3 = {2130969014};
    public static int[] styleableArray4 = {2130969523};
    public static int[] styleableArray5 = {2130968971, 2130968981, 2130969249, 2130969259};
    public static int[] styleableArray6 = {2130969269};
    public static int[] styleableArray7 = {2130969668};
    public static int[] styleableArray8 = {2130969140, 2130969227};
    public static int[] styleableArray9 = {2130968685, 2130969798, 2130969799, 2130970212, 2130970213, 2130970214};
    public static int[] styleableArray10 = {2130969481, 2130969482, 2130970485};
    public static int[] styleableArray11 = {2130969250, 2130969252};
    /**
     * The three leading values are far smaller than the rest, but the array still ascends because
     * all three come before 2130969728.
     */
    public static int[] styleableArray12 = {16842788, 16842930, 16843256, 2130969728, 2130970055, 2130970186};
    public static int[] styleableArray13 = {2130970616};
    /**
     * This is the longest array, with twenty-eight elements, so 27, the largest value among the
     * int fields above, is exactly its last valid index. The same value is out of bounds for
     * shorter arrays: used on styleableArray0, which has nine elements, it raises
     * ArrayIndexOutOfBoundsException.
     */
    public static int[] styleableArray14 = {2130968670, 2130968976, 2130968977, 2130968983, 2130969042, 2130969146, 2130969148, 2130969171, 2130969201, 2130969202, 2130969222, 2130969261, 2130969320, 2130969322, 2130969341, 2130969342, 2130969477, 2130969478, 2130969480, 2130969611, 2130969612, 2130969731, 2130969763, 2130969802, 2130969809, 2130969820, 2130970201, 2130970537};
    public static int[] styleableArray15 = {2130969479, 2130969770, 2130969771, 2130969772, 2130969773, 2130969807, 2130969818, 2130970486, 2130970487, 2130970541, 2130970542, 2130970554};
    public static int[] styleableArray16 = {2130970224, 2130970225, 2130970226};
    public static int[] styleableArray17 = {2130969483, 2130969484};
    public static int[] styleableArray18 = {2130969142, 2130969256, 2130969260, 2130969474};
    public static int[] styleableArray19 = {2130969735};
    public static int[] styleableArray20 = {2130969343};
}
