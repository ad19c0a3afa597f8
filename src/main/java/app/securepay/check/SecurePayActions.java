/*
 * Chooses between the oplus and oppo spellings of system action names and permissions, mostly by
 * probing whether a component answers the oplus action and falling back to the oppo name when none
 * does. Each returned Pair carries the action first and the permission or buzName second. The two
 * is-methods accept either spelling.
 */
package app.securepay.check;

import android.content.Context;

import com.oplus.securepay.util.SecurePayUtils;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public abstract class SecurePayActions {

    /**
     * Defaults to the oplus action and permission and switches both to oppo only when no component
     * handles the oplus action.
     */
    public static final Pair getSetDefaultAppInfo(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String action;
        String permission;
        permission = "oplus.permission.OPLUS_COMPONENT_SAFE";
        action = "oplus.intent.action.SET_DEFAULT_APP";
        if (!SecurePayUtils.hasComponentForAction(context, action, 1)) {
            action = "oppo.intent.action.SET_DEFAULT_APP";
            permission = "oppo.permission.OPPO_COMPONENT_SAFE";
        }
        return new Pair(action, permission);
    }

    /**
     * Decided by SecurePayUtils.isOplusOsAbove21 rather than by a component probe, with action and
     * permission switched together.
     */
    public static final Pair getChargeTestInfo() {
        String action;
        String permission;
        if (SecurePayUtils.isOplusOsAbove21()) {
            action = "com.oplus.test.only.charge";
            permission = "oplus.permission.OPLUS_COMPONENT_SAFE";
        } else {
            action = "com.oppo.test.only.charge";
            permission = "oppo.permission.OPPO_COMPONENT_SAFE";
        }

        return new Pair(action, permission);
    }

    /**
     * Returns the oppo permission unconditionally, without the oplus probe the other methods make.
     */
    public static final String getComponentSafePermission() {
        return "oppo.permission.OPPO_COMPONENT_SAFE";
    }


    /**
     * The second element is buzName, com.oplus.otaui or com.oppo.otaui, switched together with the
     * action whenever the oplus probe finds no component.
     */
    public static final Pair getOtaInfo(Context context) {
        String action;
        String buzName;
        Intrinsics.checkNotNullParameter(context, "context");
        action = "com.oplus.ota.MAIN";
        buzName = "com.oplus.otaui";
        if (!SecurePayUtils.hasComponentForAction(context, action, 0)) {
            action = "com.oppo.ota.MAIN";
            buzName = "com.oppo.otaui";
        }
        return new Pair(action, buzName);
    }


    public static final String getScanRiskAction(Context context) {
        String action;
        Intrinsics.checkNotNullParameter(context, "context");
        action = "oplus.intent.action.SECURE_PAY_SCAN_RISK";
        if (!SecurePayUtils.hasComponentForAction(context, "oplus.intent.action.SECURE_PAY_SCAN_RISK", 2)) {
            action = "oppo.intent.action.SECURE_PAY_SCAN_RISK";
        }
        return action;
    }

    /**
     * Intrinsics.areEqual tolerates null, so a null action returns false rather than throwing.
     */
    public static final boolean isBootCompletedAction(String action) {
        if (!Intrinsics.areEqual(action, "oppo.intent.action.BOOT_COMPLETED") && !Intrinsics.areEqual(action, "oplus.intent.action.BOOT_COMPLETED")) {
            return false;
        }
        return true;
    }

    public static final boolean isScanRiskAction(String action) {
        if (!Intrinsics.areEqual(action, "oppo.intent.action.SECURE_PAY_SCAN_RISK") && !Intrinsics.areEqual(action, "oplus.intent.action.SECURE_PAY_SCAN_RISK")) {
            return false;
        }
        return true;
    }


}
