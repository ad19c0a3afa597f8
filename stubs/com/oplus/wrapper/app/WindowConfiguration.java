// Stand-in for the phone maker's framework wrapper com.oplus.wrapper.app.WindowConfiguration (the platform's windowing modes).
package com.oplus.wrapper.app;

public class WindowConfiguration {
    public static final int WINDOWING_MODE_FULLSCREEN = Integer.valueOf(1);
    public static final int WINDOWING_MODE_SPLIT_SCREEN_PRIMARY = Integer.valueOf(3);
    public static final int WINDOWING_MODE_SPLIT_SCREEN_SECONDARY = Integer.valueOf(4);
}
