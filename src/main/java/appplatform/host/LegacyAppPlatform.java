/*
 * Supplies the fallback host package name, typed as Object.
 */
package appplatform.host;

/**
 * 保存备用包名的类
 *
 */
public abstract class LegacyAppPlatform {

    public static Object getLegacyPackage() {
        return "com.heytap.appplatform";
    }
}
