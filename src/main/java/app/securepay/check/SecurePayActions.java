package app.securepay.check;

import android.content.Context;

import com.oplus.securepay.util.SecurePayUtils;

import ja.j_2;

import ya.l_2;

public abstract class SecurePayActions {

    /**
     * Prefers the oplus action and permission. Both switch to the oppo names when no component
     * handles the oplus action.
     */
    public static final j_2 getSetDefaultAppInfo(Context context) {
        l_2.e(context, "context");
        String action;
        String permission;
        permission = "oplus.permission.OPLUS_COMPONENT_SAFE";
        action = "oplus.intent.action.SET_DEFAULT_APP";
        if (!SecurePayUtils.hasComponentForAction(context, action, 1)) {
            action = "oppo.intent.action.SET_DEFAULT_APP";
            permission = "oppo.permission.OPPO_COMPONENT_SAFE";
        }
        return new j_2(action, permission);
    }

    /**
     * The choice here rests on the OS version, not on a component query.
     */
    public static final j_2 getChargeTestInfo() {
        String action;
        String permission;
        if (SecurePayUtils.isOplusOsAbove21()) {
            action = "com.oplus.test.only.charge";
            permission = "oplus.permission.OPLUS_COMPONENT_SAFE";
        } else {
            action = "com.oppo.test.only.charge";
            permission = "oppo.permission.OPPO_COMPONENT_SAFE";
        }

        return new j_2(action, permission);
    }

    public static final String getComponentSafePermission() {
        return "oppo.permission.OPPO_COMPONENT_SAFE";
    }


    /**
     * The second value is a package name, not a permission. Falls back to the oppo names when no
     * component handles the oplus action.
     */
    public static final j_2 getOtaInfo(Context context) {
        String action;
        String buzName;
        l_2.e(context, "context");
        action = "com.oplus.ota.MAIN";
        buzName = "com.oplus.otaui";
        if (!SecurePayUtils.hasComponentForAction(context, action, 0)) {
            action = "com.oppo.ota.MAIN";
            buzName = "com.oppo.otaui";
        }
        return new j_2(action, buzName);
    }


    /**
     * Only the action is returned. It falls back to the oppo action when the oplus one has no
     * handler.
     */
    public static final String getScanRiskAction(Context context) {
        String action;
        l_2.e(context, "context");
        action = "oplus.intent.action.SECURE_PAY_SCAN_RISK";
        if (!SecurePayUtils.hasComponentForAction(context, "oplus.intent.action.SECURE_PAY_SCAN_RISK", 2)) {
            action = "oppo.intent.action.SECURE_PAY_SCAN_RISK";
        }
        return action;
    }

    /**
     * Accepts either naming; any other string gives false.
     */
    public static final boolean isBootCompletedAction(String action) {
        if (!l_2.a(action, "oppo.intent.action.BOOT_COMPLETED") && !l_2.a(action, "oplus.intent.action.BOOT_COMPLETED")) {
            return false;
        }
        return true;
    }

    public static final boolean isScanRiskAction(String action) {
        if (!l_2.a(action, "oppo.intent.action.SECURE_PAY_SCAN_RISK") && !l_2.a(action, "oplus.intent.action.SECURE_PAY_SCAN_RISK")) {
            return false;
        }
        return true;
    }


}
