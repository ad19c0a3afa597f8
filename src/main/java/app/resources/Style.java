/*
 * Sixteen public, non-final static int fields with fixed values. style2 to style15 rise in order,
 * while style1 (2131886781) sits above style15 (2131886779) and closeConfirmDialogTheme
 * (2131886495) lies below them all.
 */
package app.resources;

public abstract class Style {
    public static int closeConfirmDialogTheme = 2131886495;
    public static int style1 = 2131886781;
    public static int style2 = 2131886751;
    public static int style3 = 2131886752;
    public static int style4 = 2131886754;
    public static int style5 = 2131886756;
    public static int style6 = 2131886758;
    public static int style7 = 2131886759;
    public static int style8 = 2131886760;
    public static int style9 = 2131886763;
    public static int style10 = 2131886765;
    public static int style11 = 2131886766;
    public static int style12 = 2131886767;
    public static int style13 = 2131886768;
    public static int style14 = 2131886770;
    public static int style15 = 2131886779;
}
