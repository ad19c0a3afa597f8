/*
 * One static context slot: each init with a non-null context overwrites it, and getContext returns
 * null until the first such init.
 */
package app.util;

import android.content.Context;

/**
 * The application context for code that is given none. Set by RiskReporter.init, which both the
 * sample provider (started before the Application) and the Application call.
 */
public abstract class AppContextHolder {
    /**
     * volatile, so a context set on one thread is seen by readers on another without locking.
     */
    private static volatile Context sContext;

    public static void init(Context context) {
        if (context != null) {
            Context appContext = context.getApplicationContext();
            sContext = appContext != null ? appContext : context;
        }
    }

    public static Context getContext() {
        return sContext;
    }
}
