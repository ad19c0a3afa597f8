// Stand-in for the phone maker's IPC framework entry com.oplus.epona.Epona (obfuscated in the code as d_2).
package com.oplus.epona;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class Epona {
    /** Answers by "component/action"; a call to anything not registered fails. Tests register. */
    public static final Map<String, Function<Request, Response>> PROVIDERS = new HashMap<>();
    static Context sContext;
    static boolean sLaunched;

    public static Context getContext() {
        return sContext;
    }

    public static Call newCall(Request request) {
        return new Call(request);
    }
}
