/*
 * Maps string names to integer string resource ids in public, static, non-final fields.
 */
package app.securepay.main;

public abstract class StringIds {
    public static int stringA = 2131623936;
    public static int stringB = 2131623937;
    public static int stringC = 2131623938;
    public static int empty_download_txt = 2131821009;
    public static int sau_open_download = 2131821010;
    public static int sau_scaurepay_download_suggest = 2131821011;
}
