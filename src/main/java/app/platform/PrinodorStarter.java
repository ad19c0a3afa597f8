package app.platform;

import android.content.Context;

import com.oplus.epona.EponaInitializer;

public abstract class PrinodorStarter {
    /**
     * Thin wrapper over EponaInitializer.initialize, called by PrinodorBootstrap before launching.
     */
    public static void startPrinodor(Context context) {
        EponaInitializer.initialize(context);
    }
}
