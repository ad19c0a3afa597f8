/*
 * Plurals resource ids as public non-final static ints, read at run time; such ids suit
 * Resources.getQuantityString, which picks the form by a count, and being non-final they cannot
 * serve as switch case labels.
 */
package app.securepay.main;

/**
 * Plurals resource ids (type 0x0f). No holder of this type survived, so these ids are new.
 */
public abstract class PluralIds {
    public static int riskCount = 2131689472;
    public static int scanRiskCount = 2131691520;
    public static int countOne = 2131689473;
    public static int countOther = 2131689474;
    public static int pluralTitle = 2131689475;
    public static int pluralDetail = 2131689476;
    public static int pluralRiskCount = 2131689477;
    public static int accessibility_risk_count = 2131689478;
    public static int maliciousAppCount = 2131689479;
    public static int highRiskApps = 2131689480;
    public static int maliciousAppTitle = 2131689481;
    public static int selectedCount = 2131689482;
}
