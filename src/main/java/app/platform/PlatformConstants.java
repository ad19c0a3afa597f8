/*
 * Supplies two fixed string identifiers, a platform package name and a dispatcher name that
 * extends it, through static getters typed as Object.
 */
package app.platform;

public abstract class PlatformConstants {
    /**
     * 返回app平台包名
     * @return 包名
     */
    public static Object getPlatformPackage() {
        return "com.heytap.appplatform";
    }

    /**
     * 返回app平台分发者名称
     * @return 分发者名称
     */
    public static Object getDispatcherName() {
        return "com.heytap.appplatform.dispatcher";
    }
}
