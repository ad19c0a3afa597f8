/*
 * Triggers module registration only when the running package name differs from the one in
 * `AppConfig`.
 */
package app.bootstrap;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import config.AppConfig;

public abstract class PackageCheck {
    public static void  checkPackage(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // When the names are equal, `ModuleRegistry.init` is skipped entirely.
        if (!applicationInfo.packageName.equals(AppConfig.getPackageName())) {
            ModuleRegistry.init(context);
        }

    }
}
