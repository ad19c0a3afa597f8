// Stand-in for the phone maker's framework class android.content.pm.OplusPackageManager.
package android.content.pm;

import android.content.Context;
import android.os.RemoteException;

import com.oplus.wrapper.content.pm.IPackageDeleteObserver;

import java.util.ArrayList;
import java.util.List;

public class OplusPackageManager {
    /** Packages the system config marks as not uninstallable; empty until a test fills it. */
    public static final List<String> uninstallableApps = new ArrayList<>();
    /** Packages asked to be deleted, in order. */
    public static final List<String> deletedPackages = new ArrayList<>();

    public OplusPackageManager(Context context) {
    }

    public static OplusPackageManager getOplusPackageManager(Context context) {
        return new OplusPackageManager(context);
    }

    public List<String> getUninstallableAppConfig(int type) {
        return new ArrayList<>(uninstallableApps);
    }

    public void deletePackage(String packageName, IPackageDeleteObserver observer, int flags) throws RemoteException {
        // Only records the name: nothing is uninstalled and the observer is never called, unlike
        // the framework.
        deletedPackages.add(packageName);
    }
}
