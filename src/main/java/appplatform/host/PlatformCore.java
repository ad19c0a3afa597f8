/*
 * A lazily created, process-wide singleton that sets up host-side services once. init must run
 * before checkPermission, because checkPermission uses the dispatcher that init creates. When the
 * process's own package equals the core package, init also starts monitoring, dialog-change
 * listening and the config manager. isAvailable reads ConfigManager directly and does not depend
 * on init.
 */
package appplatform.host;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import common.ConfigManager;
import common.DialogChangedListener;
import common.RiskReporter;
import monitor.PlatformMonitor;
import store.CacheStore;
import store.Dispatcher;
import store.SettingsStore;

public class PlatformCore {

    private static volatile PlatformCore sInstance;
    private Context mContext;
    private Dispatcher mDispatcher;
    private SettingsStore mSettingsStore;
    private CacheStore mCacheStore;
    private volatile boolean isInitialized = false;

    private PlatformCore() {}

    /**
     * Double-checked locking on a volatile field means concurrent first calls still create exactly
     * one instance.
     */
    public static PlatformCore getInstance() {
        if (sInstance == null) {
            synchronized (PlatformCore.class) {
                if (sInstance == null) {
                    sInstance = new PlatformCore();
                }
            }
        }
        return sInstance;
    }

    /**
     * A system-core host takes precedence over whatever AppPlatformPackage reports.
     */
    private String getCorePackage() {
        if (RiskReporter.isSystemCoreHost()) {
            return "com.oplus.systemcore";
        }
        return AppPlatformPackage.getPackageName();
    }

    public synchronized void init(Context context) {
        if (isInitialized) {
            return;
        }
        // The flag is set before any setup work, so every later call returns early without
        // repeating it; synchronized serializes concurrent callers.
        isInitialized = true;
        // The stored context is the application-wide one, not, for example, an Activity.
        if (!(context instanceof Application)) {
            context = context.getApplicationContext();
        }
        mContext = context;

        // only when running inside the host package itself
        if (mContext != null && TextUtils.equals(mContext.getPackageName(), getCorePackage())) {
            PlatformMonitor.start();

            DialogChangedListener.register(mContext);

            ConfigManager.getInstance().start(mContext);
        }

        // The stores are built in every process, whether or not the core-package block above ran.
        mCacheStore = new CacheStore(mContext);
        mDispatcher = new Dispatcher(mContext);
        mSettingsStore = new SettingsStore(mContext);
    }

    public boolean isAvailable() {
        return !ConfigManager.getInstance().isDisabled();
    }

    public boolean checkPermission(String pkg, int type) {
        return mDispatcher.checkPermission(pkg, type);
    }
}
