/*
 * Keeps a static list of module instances and the process Application. `init` first stores the
 * Application, then fills the list in a fixed order, so the Application reference is set before
 * any module is created.
 */
package app.bootstrap;

import android.app.Application;
import android.content.Context;

import addon.ModuleD;
import core.ModuleA;
import core.ModuleB;
import extra.ModuleC;
import plugin.ModuleE;
import app.window.InnerWindowConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ModuleRegistry {

    /**
     * Copy-on-write list: each add copies the backing array, and iteration works on a snapshot.
     */
    private static List modules = new CopyOnWriteArrayList();
    private static Application application;
    /**
     * A non-Application context is widened to its application context. Calling `init` again adds
     * all six modules a second time, because the list is never cleared.
     */
    static void init(Context context) {
        if (context instanceof Application) {
            application = (Application) context;
        } else {
            application = (Application) context.getApplicationContext();
        }
        registerModules();
    }

    private static void registerModules() {
        modules.add(new ModuleA());

        modules.add(new ModuleC());
        modules.add(new ModuleB());
        modules.add(new ModuleD());
        modules.add(new ModuleE());
        modules.add(new InnerWindowConfig());
    }
}
