/*
 * Installs packages on the Robolectric package manager and, where a provider class is given, first
 * creates that provider under the given authority. This lets content resolver calls to those
 * authorities reach it. register installs the three provider packages the sample report reads, and
 * install is also used alone by other tests to add plain protected packages. Package and provider
 * share one ApplicationInfo, marked enabled.
 */
package com.oplus.securepay;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;

import com.oplus.deepthinker.SampleListenerProvider;
import com.oplus.phonemanager.AppRiskPackageProvider;
import com.oplus.securityguard.SecurityEventProvider;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** Installs the other apps whose providers the sample report reads, with the stand-in providers of stubs/. */
final class StandInProviders {
    /**
     * Only static helpers; no instances.
     */
    private StandInProviders() {
    }

    /**
     * Each call pairs a package with its provider class and authority; the authorities are not all
     * under the package name.
     */
    static void register(Application app) {
        install(app, "com.oplus.deepthinker", SampleListenerProvider.class, "com.oplus.deepthinker.SampleListenerProvider");
        install(app, "com.coloros.securityguard", SecurityEventProvider.class,
                "com.oplus.securityguard.SecurityEventProvider");
        install(app, "com.coloros.phonemanager", AppRiskPackageProvider.class,
                "com.oplus.phonemanager.AppRiskPackageProvider");
    }

    /** Installs a package (with this provider, if given). */
    static void install(Application app, String pkg, Class<? extends ContentProvider> cls, String authority) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // An enabled ApplicationInfo is set so lookups of the package's application info succeed.
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.enabled = true;
        // With a null class only the package is installed, and authority is ignored.
        if (cls != null) {
            ProviderInfo provider = new ProviderInfo();
            provider.name = cls.getName();
            provider.authority = authority;
            provider.packageName = pkg;
            // The provider shares the package's ApplicationInfo, so both report the same owner.
            provider.applicationInfo = info.applicationInfo;
            info.providers = new ProviderInfo[]{provider};
            // Creating the provider registers it for its authority, so content resolver calls
            // reach it.
            Robolectric.buildContentProvider(cls).create(provider);
        }
        // Installs the package after the provider is created, with the providers array attached
        // when one was given.
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
