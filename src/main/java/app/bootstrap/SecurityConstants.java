/*
 * Static accessors for a security object from `SecurityProvider` and a fixed permission name
 * string.
 */
package app.bootstrap;

public abstract class SecurityConstants {
    public static Object getSecurityObject() {
        return SecurityProvider.provide();
    }

    public static Object getPermission() {

        return "com.oppo.permission.safe.SECURITY";

    }
}
