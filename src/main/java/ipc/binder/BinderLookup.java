/*
 * Declares a lookup that returns an IBinder for a given name.
 */
package ipc.binder;

import android.os.IBinder;

public interface BinderLookup {

    IBinder lookupBinder(String name);
}
