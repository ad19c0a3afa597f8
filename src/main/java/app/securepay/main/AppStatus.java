/*
 * Stores one process-wide integer state, starting at -1, and a message string in static fields
 * with plain, unsynchronized getters and setters.
 */
package app.securepay.main;

public abstract class AppStatus {
    private static int state = -1;
    private static String message = "";

    public static String getMessage() {
        return message;
    }

    public static int getState() {
        return state;
    }

    public static void setMessage(String s) {
        message = s;
    }

    public static void setState(int i) {
        state = i;
    }
}
