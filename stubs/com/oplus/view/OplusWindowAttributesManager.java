// Stand-in for the phone maker's framework class com.oplus.view.OplusWindowAttributesManager.
package com.oplus.view;

import android.view.Window;

public class OplusWindowAttributesManager {
    /** Last state set, for tests; the home/menu key blocking itself exists only on the maker's devices. */
    public static int ignoreHomeMenuKeyState;

    public static void setIgnoreHomeMenuKeyState(Window window, int state) {
        ignoreHomeMenuKeyState = state;
    }
}
