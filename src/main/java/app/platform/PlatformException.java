package app.platform;

/**
 * Checked exception; the no-argument constructor leaves the message null.
 */
public class PlatformException extends Exception {
    public PlatformException() {
    }

    public PlatformException(String msg) {
        super(msg);
    }
}
