// Stand-in for the phone maker's IPC framework class com.oplus.epona.EponaLauncher.
package com.oplus.epona;

import android.content.Context;

public class EponaLauncher {
    public static void launch(Context context) {
        Epona.sLaunched = true;
    }
}
