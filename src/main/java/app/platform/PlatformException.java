package app.platform;

/**
 * Unchecked, so it can be caught around calls that do not declare it. The no-argument
 * constructor leaves the message null.
 */
public class PlatformException extends RuntimeException {
    public PlatformException() {
    }

    public PlatformException(String msg) {
        super(msg);
    }
}
