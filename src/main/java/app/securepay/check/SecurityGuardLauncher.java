/*
 * Opens the security guard screen. isActionSupported checks whether an action resolves to any
 * activity. startSecurityGuard uses it to target com.coloros.securityguard when that package
 * handles the action, and otherwise com.coloros.phonemanager. The launch flags depend on whether
 * PhoneManagerMetaDataUtil accepts the fixed allowedTypes set.
 */
package app.securepay.check;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.oplus.securepay.util.PhoneManagerMetaDataUtil;
import com.oplus.securepay.util.SecurePayLog;

import java.util.List;
import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class SecurityGuardLauncher {

    private static final Set allowedTypes;
    /**
     * A non-empty third argument restricts the query to that package, while null or empty queries
     * all packages. Only activities matching MATCH_DEFAULT_ONLY count, and any Throwable yields
     * false.
     */
    public static final boolean isActionSupported(Context context, String action, String scheme) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(action, "action");
        try {
            PackageManager packageManager = context.getPackageManager();
            boolean isEmpty = true;
            Intent intent = new Intent(action);
            if (scheme != null && scheme.length() != 0) {
                isEmpty = false;
            }
            if (!isEmpty) {
                intent.setPackage(scheme);
            }
            List<ResolveInfo> resolved = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            Intrinsics.checkNotNullExpressionValue(resolved, "queryIntentActivities(...)");

            if (resolved.size() > 0) {
                SecurePayLog.debugTagged("isActionSupport", "action " + action + " support");
                return true;
            }
            SecurePayLog.debugTagged("isActionSupport", "action " + action + " not support");
            return false;
        } catch (Throwable e) {
            SecurePayLog.errorTagged("isActionSupport", "isActionSupport error: " + e.getMessage());
            return false;
        }
    }

    public static final void startSecurityGuard(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            Intent intent = new Intent("coloros.intent.action.SECURITY_GUARD");
            if (isActionSupported(context, "coloros.intent.action.SECURITY_GUARD", "com.coloros.securityguard")) {
                intent.setPackage("com.coloros.securityguard");
            } else {
                intent.setPackage("com.coloros.phonemanager");
            }

            // When the entry is allowed, only NEW_TASK is added; otherwise CLEAR_TASK also clears
            // the target task before the activity starts. NEW_TASK is needed because the context
            // passed in may not be an Activity.
            if (PhoneManagerMetaDataUtil.isAllowedEntry(context, allowedTypes)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            intent.putExtra("navigate_parent_package", context.getPackageName());
            // Any failure, including no activity matching the intent, is logged and swallowed
            // here.
            context.startActivity(intent);
        } catch (Throwable e) {
            SecurePayLog.error("startSecurityEvent " + e.getMessage());
        }
    }

    static {
        // Built once during class initialization; Kotlin setOf yields a read-only set of these
        // four Integer values.
        Integer[] vals = {3, 4, 6, 1};
        allowedTypes = SetsKt.setOf(vals);
    }

}
