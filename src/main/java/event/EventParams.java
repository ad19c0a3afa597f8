/*
 * Static factories of String-to-String maps for event statistics. Everything funnels into the
 * private varargs of, which pairs keys with values, and the many aliases delegate to ofLevel,
 * actionParams, scanRisk, wlanTrust or ofPackage, so changing one of those changes its aliases
 * too. Every number becomes text through String.valueOf.
 */
package event;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameter maps of the statistics events. Each factory is named after its caller's event; the
 * maps are mutable, so a caller may add keys.
 */
public abstract class EventParams {
    /**
     * Keys shared across events; editing one renames that key in every map that uses it.
     */
    private static final String RISK_LEVEL = "risk_level";
    private static final String ENTRANCE = "entrance";
    private static final String ACTION = "action";

    /**
     * Pairs the varargs as key, value, key, value; a repeated key keeps its last value because
     * HashMap.put replaces it.
     */
    private static Map<String, String> of(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        // i + 1 must stay in range, so an odd trailing key is dropped; e.g. of("a", "1", "b")
        // gives {a=1}.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    // event_scan_smart_risk_action and event_id_scan_risk_type: the risk level found by a scan.
    public static Map<String, String> ofLevel(int riskLevel) {
        // e.g. ofLevel(3) gives {risk_level=3}; a negative level keeps its sign, as "-1".
        return of(RISK_LEVEL, String.valueOf(riskLevel));
    }

    /**
     * This create and the aliases through paramsForType all return ofLevel's map; overloads
     * resolve by argument type, so create(1) lands here and create(true) on the boolean version,
     * build(2) here and build(2, 1, 0) on scanRisk's alias.
     */
    public static Map<String, String> create(int riskLevel) {
        return ofLevel(riskLevel);
    }

    public static Map<String, String> build(int riskLevel) {
        return ofLevel(riskLevel);
    }

    public static Map<String, String> scanParams(int riskLevel) {
        return ofLevel(riskLevel);
    }

    public static Map<String, String> forRiskType(int riskLevel) {
        return ofLevel(riskLevel);
    }

    public static Map<String, String> fromRiskType(int riskLevel) {
        return ofLevel(riskLevel);
    }

    public static Map<String, String> riskTypeParams(int riskLevel) {
        return ofLevel(riskLevel);
    }

    public static Map<String, String> ofRiskLevel(int riskLevel) {
        return ofLevel(riskLevel);
    }

    public static Map<String, String> paramsForType(int riskLevel) {
        return ofLevel(riskLevel);
    }

    // event_scan_smart_risk_action: the risk level and the user's action (1 = clicked, 0 = shown).
    public static Map<String, String> actionParams(int riskLevel, int action) {
        // e.g. actionParams(2, 1) gives {risk_level=2, action=1}, in any order, since HashMap
        // keeps none.
        return of(RISK_LEVEL, String.valueOf(riskLevel), ACTION, String.valueOf(action));
    }

    /**
     * ofLevelAndCount through paramsForTypeAndCount all delegate to actionParams, so their second
     * argument is stored under the key action.
     */
    public static Map<String, String> ofLevelAndCount(int riskLevel, int action) {
        return actionParams(riskLevel, action);
    }

    public static Map<String, String> ofLevelAndResult(int riskLevel, int action) {
        return actionParams(riskLevel, action);
    }

    public static Map<String, String> buildWithCount(int riskLevel, int action) {
        return actionParams(riskLevel, action);
    }

    public static Map<String, String> createWithFlag(int riskLevel, int action) {
        return actionParams(riskLevel, action);
    }

    public static Map<String, String> smartRiskAction(int riskLevel, int action) {
        return actionParams(riskLevel, action);
    }

    public static Map<String, String> paramsForTypeAndCount(int riskLevel, int action) {
        return actionParams(riskLevel, action);
    }

    // event_scan_risk: the risk level, the entrance the app was opened from, and the action.
    public static Map<String, String> scanRisk(int riskLevel, int entrance, int action) {
        // e.g. scanRisk(1, 2, 0) gives risk_level=1, entrance=2 and action=0.
        return of(RISK_LEVEL, String.valueOf(riskLevel), ENTRANCE, String.valueOf(entrance),
                ACTION, String.valueOf(action));
    }

    /**
     * This build and the three below delegate to scanRisk with the arguments in the same order.
     */
    public static Map<String, String> build(int riskLevel, int entrance, int action) {
        return scanRisk(riskLevel, entrance, action);
    }

    public static Map<String, String> forScanRisk(int riskLevel, int entrance, int action) {
        return scanRisk(riskLevel, entrance, action);
    }

    public static Map<String, String> scanResultParams(int riskLevel, int entrance, int action) {
        return scanRisk(riskLevel, entrance, action);
    }

    public static Map<String, String> ofRiskFound(int riskLevel, int entrance, int action) {
        return scanRisk(riskLevel, entrance, action);
    }

    // event_risk_dialog
    public static Map<String, String> riskDialog(String category, int riskLevel, int action) {
        // category goes in as given; a null is kept as a null value, which HashMap allows.
        return of("category", category, RISK_LEVEL, String.valueOf(riskLevel), ACTION, String.valueOf(action));
    }

    // event_wlan_trust: where the trust was changed (1 = risk dialog, 0 = scan item) and the state.
    public static Map<String, String> wlanTrust(int from, int state) {
        // e.g. wlanTrust(1, 0) gives {from=1, state=0}; ofTrustState below returns the same map.
        return of("from", String.valueOf(from), "state", String.valueOf(state));
    }

    public static Map<String, String> ofTrustState(int from, int state) {
        return wlanTrust(from, state);
    }

    // event_secure_pay_main_page_exposure
    public static Map<String, String> fromSource(int entrance) {
        return of(ENTRANCE, String.valueOf(entrance));
    }

    // event_protected_app_click
    public static Map<String, String> ofSwitchChecked(int checked) {
        return of("checked", String.valueOf(checked));
    }

    // event_view_scan_report: 1 for each part that was scanned.
    public static Map<String, String> ofScanReport(int wlan, int system, int usb, int pay, int app) {
        // Five flags under fixed keys; HashMap keeps no order, so the logged map may list them
        // differently.
        return of("wlan", String.valueOf(wlan), "system", String.valueOf(system), "usb", String.valueOf(usb),
                "pay", String.valueOf(pay), "app", String.valueOf(app));
    }

    // event_scan_smart_risk_result
    public static Map<String, String> create(boolean isRisk) {
        // The boolean becomes "1" or "0", never "true" or "false".
        return of("is_risk", isRisk ? "1" : "0");
    }

    // event_phone_shield_page_app_install and event_id_trigger_protect_app
    public static Map<String, String> ofPackage(String packageName) {
        // A null package name is stored as a null value; ofProtectedApp below returns the same
        // map.
        return of("package_name", packageName);
    }

    public static Map<String, String> ofProtectedApp(String packageName) {
        return ofPackage(packageName);
    }

    // event_scan_result: the protected app and whether its scan found no risk.
    public static Map<String, String> ofScanResult(String packageName, int noRisk) {
        // noRisk goes in under the key result; e.g. ofScanResult("p", 1) gives {package_name=p,
        // result=1}.
        return of("package_name", packageName, "result", String.valueOf(noRisk));
    }
}
