package app.securepay.main;

/**
 * String resource ids. The values must match the packaged resources.
 */
public abstract class StringIds {
    public static int stringA = 2131623936;
    public static int stringB = 2131623937;
    public static int stringC = 2131623938;
}
