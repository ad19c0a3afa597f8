package app.securepay.main;

/**
 * Animation resource ids. The values must match the packaged resources.
 */
public abstract class AnimIds {
    public static int animA = 2131034127;
    public static int animB = 2131034129;
}
