package app.securepay.check;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.oplus.securepay.util.PhoneManagerMetaDataUtil;
import com.oplus.securepay.util.SecurePayLog;

import ja.k_2;
import ja.q_2;

import java.util.List;
import java.util.Set;

import ka.k0_2;

import ya.l_2;

public abstract class SecurityGuardLauncher {

    private static final Set allowedTypes;
    /**
     * scheme is used as a package name. Null or empty searches all packages; otherwise only that
     * package is searched. Only activities matching the default category count.
     */
    public static final boolean isActionSupported(Context context, String action, String scheme) {
        l_2.e(context, "context");
        l_2.e(action, "action");
        Object result;
        Throwable error;
        try {
            k_2.a_2 companion = k_2.a;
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
            l_2.d(resolved, "queryIntentActivities(...)");

            if (resolved.size() > 0) {
                SecurePayLog.debugTagged("isActionSupport", "action " + action + " support");
                return true;
            }
            SecurePayLog.debugTagged("isActionSupport", "action " + action + " not support");
            return false;
        } catch (Throwable e) {
            k_2.a_2 companion2 = k_2.a;
            result = k_2.a(ja.l_2.a(e));
            error = k_2.b(result);
            if (error != null) {
                SecurePayLog.errorTagged("isActionSupport", "isActionSupport error: " + error.getMessage());
            }
            Boolean fallback = Boolean.FALSE;
            if (k_2.c(result)) {
                result = fallback;
            }
            return (Boolean) result;
        }
    }

    public static final void startSecurityGuard(Context context) {
        l_2.e(context, "context");
        Object result;
        try {
            k_2.a_2 companion = k_2.a;
            Intent intent = new Intent("coloros.intent.action.SECURITY_GUARD");
            // Falls back to the phone manager package without checking that it handles the action.
            if (isActionSupported(context, "coloros.intent.action.SECURITY_GUARD", "com.coloros.securityguard")) {
                intent.setPackage("com.coloros.securityguard");
            } else {
                intent.setPackage("com.coloros.phonemanager");
            }

            // The launch flags depend on whether the entry types in allowedTypes are permitted.
            if (PhoneManagerMetaDataUtil.isAllowedEntry(context, allowedTypes)) {
                intent.addFlags(268435456);
            } else {
                intent.addFlags(268468224);
            }
            intent.putExtra("navigate_parent_package", context.getPackageName());
            context.startActivity(intent);

            result = q_2.a;
            result = k_2.a(result);
        } catch (Throwable e) {
            k_2.a_2 companion2 = k_2.a;
            result = k_2.a(ja.l_2.a(e));
        }
        Throwable error = k_2.b(result);
        if (error != null) {
            SecurePayLog.error("startSecurityEvent " + error.getMessage());
        }
    }

    static {
        // Built once at class load. The values are passed unchanged to isAllowedEntry.
        Integer[] vals = {3, 4, 6, 1};
        allowedTypes = k0_2.f(vals);
    }

}
