/*
 * A single check of ACCESS_FINE_LOCATION against the app's own grant.
 */
package permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the app holds the location permission that the Wi-Fi checks need to read the network.
 */
public final class PermissionState {

    private PermissionState() {
    }

    public static boolean isGranted(Context context) {
        // True only while the permission is granted; a permission that is declared but denied or
        // revoked gives false.
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
