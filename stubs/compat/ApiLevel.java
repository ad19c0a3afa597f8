// Stand-in for the phone maker's compat library's API level check (called before IPC requests that need a minimum SDK).
package compat;

import android.os.Build;

import deletion.PackageException;

public abstract class ApiLevel {
    public static void require(int minSdk) {
        if (Build.VERSION.SDK_INT < minSdk) {
            throw new PackageException("not supported before API " + minSdk);
        }
    }
}
