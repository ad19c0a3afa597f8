// Stand-in for the phone maker's IPC framework class com.oplus.epona.EponaInitializer.
package com.oplus.epona;

import android.content.Context;

public class EponaInitializer {
    public static void initialize(Context context) {
        Epona.sContext = context.getApplicationContext();
    }
}
