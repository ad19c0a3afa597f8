// Stand-in for the phone maker's framework class com.oplus.os.OplusBuild (OS build and platform SDK versions).
package com.oplus.os;

public class OplusBuild {
    /** Non-final so that the app reads them at run time and a test can set them. 0 = not the maker's OS. */
    public static int oplusOsVersion = 0;

    public static int getOplusOSVERSION() {
        return oplusOsVersion;
    }

    public static class VERSION {
        public static int SDK_VERSION = 0;
        public static int SDK_SUB_VERSION = 0;
        public static String RELEASE = "";
    }
}
