package app.platform;

import android.content.Context;

import com.oplus.epona.EponaLauncher;

public abstract class PrinodorBootstrap {

    /**
     * 启动Epona
     */
    public static void start(Context context) {
        // Prinodor is initialized first and launched second; keep this order when adding steps.
        initPrinodor(context);
        EponaLauncher.launch(context);
    }

    private static void initPrinodor(Context context) {
        PrinodorStarter.startPrinodor(context);
    }
}
