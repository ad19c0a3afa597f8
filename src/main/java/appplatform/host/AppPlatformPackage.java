/*
 * Returns the host package name: the primary platform's name when RiskReporter reports the primary
 * platform, otherwise the legacy fallback name.
 */
package appplatform.host;

import app.risk.RiskReporter;

/**
 * 保存 host 包名的类
 *
 */
public abstract class AppPlatformPackage {

    /**
     * The (long) cast makes the multiplication long: 120 × 60 × 1000 = 7,200,000 ms.
     */
    public static long timeoutMillis = (long)120*60*1000;
    public static int limit = 40;

    public static String getPackageName() {
        if (RiskReporter.isPrimaryPlatform()) {
            return "com.oplus.appplatform";
        }
        return (String) getFallbackPackage();
    }

    private static Object getFallbackPackage() {
        return LegacyAppPlatform.getLegacyPackage();
    }
}
