/*
 * Three int constants compared against windowing modes; their values must stay equal to the
 * platform's.
 */
package window;

/**
 * Windowing modes used when the platform's WindowConfiguration wrapper is not available; the
 * values are Android's (android.app.WindowConfiguration).
 */
public abstract class WindowModeConstants {
    public static final int FULLSCREEN = 1;
    public static final int SPLIT_PRIMARY = 3;
    public static final int SPLIT_SECONDARY = 4;
}
