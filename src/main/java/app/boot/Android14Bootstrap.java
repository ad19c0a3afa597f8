/*
 * Hands the given context to PrinodorStarter.startPrinodor and does nothing else; as an abstract
 * class with one static method, it is used through that call rather than as an object.
 */
package app.boot;

import android.content.Context;

import app.platform.PrinodorStarter;

/**
 * Android 14+ counterpart of PrinodorBootstrap. The IPC framework is still called there
 * (SecurePayUtils.invokeSafely), so it is initialized; the launch step belongs to the older path.
 */
public abstract class Android14Bootstrap {
    public static void start(Context context) {
        PrinodorStarter.startPrinodor(context);
    }
}
