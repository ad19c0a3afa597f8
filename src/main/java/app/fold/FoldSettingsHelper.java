/*
 * Keeps the last value read from the global setting "oplus_system_folding_mode" in static state
 * and passes changes on to registered listeners. initAppContext must run first, because
 * registerObserver, unregisterObserver and refreshFoldingMode read appContext and throw if it is
 * unset. The first registration installs one content observer on the main looper, and the
 * registration that empties the list removes it. foldingMode stays -1 until refreshFoldingMode
 * reads the setting, which FoldSettingsObserver does on each change.
 */
package app.fold;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class FoldSettingsHelper {
    private static Context appContext;
    private static ContentObserver settingsObserver;
    /**
     * -1 means not yet read; refreshFoldingMode also stores -1 when the setting is absent.
     */
    private static int foldingMode = -1;
    public static final FoldSettingsHelper INSTANCE = new FoldSettingsHelper();
    /**
     * Shared with FoldSettingsObserver, which iterates it; add does not check for duplicates.
     */
    private static final ArrayList observers = new ArrayList();

    private FoldSettingsHelper() {
    }

    public static final ArrayList getObservers() {
        return observers;
    }

    public static final boolean isFolded() {
        // Also true for -1, so this reports folded before any refresh.
        return foldingMode != 0;
    }

    public static final boolean isInitialized() {
        return foldingMode != -1;
    }

    public final int getFoldingMode() {
        return foldingMode;
    }

    // Maps 1 to 2; every other value maps to 1.
    public final int mapFoldingMode(int i) {
        if (i != 0) {
            int result;
            if (i == 1) {
                result = 2;
            } else {
                result = 1;
            }

            return result;
        } else {
            return 1;
        }
    }

    public final void initAppContext(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Stores the application context rather than the caller's context, so the static field
        // holds the process-wide one.
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        appContext = applicationContext;
    }

    public final void registerObserver(FoldModeListener foldModeListener) {
        Intrinsics.checkNotNullParameter(foldModeListener, "observer");
        // Only the first registration creates and registers the content observer; later ones just
        // append.
        if (settingsObserver == null) {
            // Main-looper handler, so onChange and the listener callbacks run on the main thread.
            Handler handler = new Handler(Looper.getMainLooper());
            FoldSettingsObserver foldSettingsObserver = new FoldSettingsObserver(handler);
            Context context = appContext;
            if (context == null) {
                Intrinsics.throwUninitializedPropertyAccessException("appContext");
            }
            ContentResolver contentResolver = context.getContentResolver();
            // false: only this exact URI is watched, not URIs below it.
            contentResolver.registerContentObserver(Settings.Global.getUriFor("oplus_system_folding_mode"), false, foldSettingsObserver);
            settingsObserver = foldSettingsObserver;
        }
        // Does not read the setting, so getFoldingMode stays -1 until a refresh or the first
        // change.
        observers.add(foldModeListener);
    }

    public final void unregisterObserver(FoldModeListener foldModeListener) {
        Intrinsics.checkNotNullParameter(foldModeListener, "observer");
        ArrayList list = observers;
        // Removes one occurrence, so a listener added twice needs two calls.
        list.remove(foldModeListener);
        if (list.isEmpty()) {
            ContentObserver contentObserver = settingsObserver;
            if (contentObserver != null) {
                Context context = appContext;
                if (context == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("appContext");
                }
                context.getContentResolver().unregisterContentObserver(contentObserver);
            }
            // A later registerObserver then creates a new observer.
            settingsObserver = null;
        }
    }

    public final void refreshFoldingMode() {
        Context context = appContext;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
        }
        // The default of -1 keeps isInitialized false when the setting does not exist.
        foldingMode = Settings.Global.getInt(context.getContentResolver(), "oplus_system_folding_mode", -1);
    }

    public interface FoldModeListener {
        void onFoldingModeChanged(int mode);
    }
}
