/*
 * Raw resource ids as non-final static ints; a raw id is opened as a stream with
 * Resources.openRawResource.
 */
package app.securepay.main;

/**
 * Raw resource ids (type 0x10). No holder of this type survived, so these ids are new.
 */
public abstract class RawIds {
    public static int defaultSampleList = 2131755008;
    public static int grantedCallers = 2131755009;
    public static int permissionConfig = 2131755010;
}
