/*
 * One public, non-final static int field, riskTitleColor, set to a fixed value.
 */
package app.resources;

public abstract class Color2 {
    public static int riskTitleColor = 2131101691;
}
