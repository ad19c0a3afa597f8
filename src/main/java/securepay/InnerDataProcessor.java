/*
 * Turns lists of risk events into one JSON sample per data id and stores it in the sorted map
 * given to the constructor, keyed by that id. processData dispatches on the id to a builder that
 * fills a DataInfo with id, name and level and derives a result string from the events. Each
 * builder writes its map entry after its try block, so malformed input leaves the default result
 * rather than no entry. Time-based builders keep only events whose detail, parsed as a long, is
 * greater than lastTimestamp, so setLastTimestamp must come before processData.
 */
package securepay;

import app.util.CheckUtil;
import app.util.JsonUtil;
import app.util.LogUtil;
import data.DataInfo;
import security.riskloader.RiskEventLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.SortedMap;
import java.util.stream.Collectors;

public class InnerDataProcessor {
    /**
     * Shared output map; each put replaces any earlier sample for the same id.
     */
    private final SortedMap results;
    /**
     * Exclusive lower bound for event times; 0 lets every positive timestamp through.
     */
    private long lastTimestamp = 0;

    public InnerDataProcessor(SortedMap results) {
        this.results = results;
    }

    private static boolean isZeroValue(RiskEventLoader.EventData e) {
        // Objects.equals makes a null extend count as non-zero instead of throwing.
        return Objects.equals(e.getExtend(), "0");
    }

    private boolean isLinkNewer(final String detail) {
        // A non-numeric detail throws NumberFormatException, which aborts the whole stream and is
        // caught by the builder, leaving the empty result.
        return Long.parseLong(detail) > lastTimestamp;
    }

    private boolean isCallNewer(final String detail) {
        return Long.parseLong(detail) > lastTimestamp;
    }

    private void putAccessibilityFunction(List info) {
        final DataInfo dataInfo = new DataInfo();
        dataInfo.setDataId(1002);
        dataInfo.setName("AccessibilityFunction");
        dataInfo.setLevel(1);
        String res = "";
        try {
            // A first event whose identify is "false" marks the whole list as empty, so the result
            // stays "". Elements are cast from the raw list; a wrong element type throws and is
            // caught below.
            if (info != null && !info.isEmpty() && info.get(0) != null && !((RiskEventLoader.EventData) info.get(0)).getIdentify().equals("false")) {
                List<String> apps = new ArrayList<>();
                for (RiskEventLoader.EventData data : (List<RiskEventLoader.EventData>) info) {
                    if (data.getIdentify() != null) {
                        // The reported name comes from extend; identify only has to be non-null.
                        String appName = data.getExtend();
                        LogUtil.verbose("SecurePayDataProcessorInner", "appName = " + appName);
                        // Only existing components are reported, in list order and without
                        // removing duplicates, e.g. extends "a", "b", "a" all present give
                        // "a,b,a".
                        if (CheckUtil.isComponentExisted(appName)) {
                            LogUtil.debug("SecurePayDataProcessorInner", "processAccessibilityFunctionData add " + appName);
                            apps.add(appName);
                        }
                    }
                }
                if (!apps.isEmpty()) {
                    res = String.join(",", apps);
                }
            }
        } catch (Exception e) {
            LogUtil.error("SecurePayDataProcessorInner", "getAccessibilityFunction error: " + e.getMessage());
        }
        LogUtil.debug("SecurePayDataProcessorInner", "get info: " + dataInfo + ", res: " + res);
        results.put(1002, JsonUtil.buildSampleJson(dataInfo, res));
    }

    private void putCallForwarding(List info) {
        final DataInfo dataInfo = new DataInfo();
        dataInfo.setDataId(1001);
        dataInfo.setName("CallForwardingIndicator");
        dataInfo.setLevel(1);
        String res = "false";
        try {
            // Only the first event is inspected: any identify other than "0", null included,
            // yields "true"; a null or empty list keeps "false".
            if (info != null && !info.isEmpty() && !Objects.equals(((RiskEventLoader.EventData) info.get(0)).getIdentify(), "0")) {
                res = "true";
            }
        } catch (Exception e) {
            LogUtil.error("SecurePayDataProcessorInner", "getCallForwardingIndicator error: " + e.getMessage());
        }
        LogUtil.debug("SecurePayDataProcessorInner", "get info: " + dataInfo + ", res: " + res);
        results.put(1001, JsonUtil.buildSampleJson(dataInfo, res));
    }

    private void putContactLeak(List info) {
        final DataInfo dataInfo = new DataInfo();
        dataInfo.setDataId(4001);
        dataInfo.setName("ContactLeak");
        dataInfo.setLevel(4);
        // Without a non-empty risk-app list nothing can match and the result stays empty.
        final List<String> riskApps = RiskEventLoader.getInstance().getRiskApps();
        String res = "";
        try {
            if (riskApps != null && !riskApps.isEmpty() && info != null && !info.isEmpty()) {
                // The HashSet drops repeated apps, so joined order is unspecified. With
                // lastTimestamp 100, events (appA, 150), (appA, 200), (appB, 50) and both apps
                // risky, the result is "appA".
                Set<String> apps = new HashSet<>();
                for (RiskEventLoader.EventData e : (List<RiskEventLoader.EventData>) info) {
                    if (Long.parseLong(e.getDetail()) > lastTimestamp
                        && riskApps.contains(e.getIdentify())) {
                        apps.add(e.getIdentify());
                    }
                }
                // res is assigned only after the loop, so one unparseable detail discards every
                // match and leaves "".
                res = String.join(",", apps);
            }
        } catch (Exception e) {
            LogUtil.error("SecurePayDataProcessorInner", "getContactLeak error: " + e.getMessage());
        }
        LogUtil.debug("SecurePayDataProcessorInner", "get info: " + dataInfo + ", res: " + res);
        results.put(4001, JsonUtil.buildSampleJson(dataInfo, res));
    }

    private void putDangerousLink(List info) {
        final DataInfo dataInfo = new DataInfo();
        dataInfo.setDataId(2002);
        dataInfo.setName("DangerousLink");
        dataInfo.setLevel(2);
        String res = "";
        try {
            if (info != null && !info.isEmpty()) {
                // Keeps events whose extend is "0" and reports their detail timestamps newer than
                // lastTimestamp: with lastTimestamp 100 and details "90", "120", "130" the result
                // is "120,130".
                res = (String) ((List<RiskEventLoader.EventData>) info).stream()
                    .filter(InnerDataProcessor::isZeroValue)
                    .map(RiskEventLoader.EventData::getDetail)
                    .filter(this::isLinkNewer)
                    .collect(Collectors.joining(","));
            }
        } catch (Exception e) {
            LogUtil.error("SecurePayDataProcessorInner", "getDangerousLink error: " + e.getMessage());
        }
        LogUtil.debug("SecurePayDataProcessorInner", "get info: " + dataInfo + ", res: " + res);
        results.put(2002, JsonUtil.buildSampleJson(dataInfo, res));
    }

    private void putPhotoLeak(List info) {
        final DataInfo dataInfo = new DataInfo();
        dataInfo.setDataId(4002);
        dataInfo.setName("PhotoLeak");
        dataInfo.setLevel(4);
        final List<String> riskApps = RiskEventLoader.getInstance().getRiskApps();
        String res = "";
        try {
            // Same matching as putContactLeak, stored under 4002.
            if (riskApps != null && !riskApps.isEmpty() && info != null && !info.isEmpty()) {
                Set<String> apps = new HashSet<>();
                for (RiskEventLoader.EventData e : (List<RiskEventLoader.EventData>) info) {
                    if (Long.parseLong(e.getDetail()) > lastTimestamp
                        && riskApps.contains(e.getIdentify())) {
                        apps.add(e.getIdentify());
                    }
                }
                res = String.join(",", apps);
            }
        } catch (Exception e) {
            LogUtil.error("SecurePayDataProcessorInner", "getPhotoLeak error: " + e.getMessage());
        }
        LogUtil.debug("SecurePayDataProcessorInner", "get info: " + dataInfo + ", res: " + res);
        results.put(4002, JsonUtil.buildSampleJson(dataInfo, res));
    }

    private void putScreenShareRisk(List info) {
        final DataInfo dataInfo = new DataInfo();
        dataInfo.setDataId(1003);
        dataInfo.setName("ScreenShareRisk");
        dataInfo.setLevel(1);
        String res = "";
        try {
            if (info != null && !info.isEmpty() && info.get(0) != null && !((RiskEventLoader.EventData) info.get(0)).getIdentify().equals("false")) {
                List<String> apps = new ArrayList<>();
                for (RiskEventLoader.EventData data : (List<RiskEventLoader.EventData>) info) {
                    if (data.getIdentify() != null) {
                        String appName = data.getExtend();
                        // Unlike putAccessibilityFunction, this requires the package to be
                        // installed rather than a component to exist.
                        if (CheckUtil.isPackageInstalled(appName)) {
                            LogUtil.debug("SecurePayDataProcessorInner", "processScreenShareRiskData add " + appName);
                            apps.add(appName);
                        }
                    }
                }
                if (!apps.isEmpty()) {
                    res = String.join(",", apps);
                }
            }
        } catch (Exception e) {
            LogUtil.error("SecurePayDataProcessorInner", "getScreenShareRisk error: " + e.getMessage());
        }
        LogUtil.debug("SecurePayDataProcessorInner", "get info: " + dataInfo + ", res: " + res);
        results.put(1003, JsonUtil.buildSampleJson(dataInfo, res));
    }

    private void putSuspiciousCall(List info) {
        final DataInfo dataInfo = new DataInfo();
        dataInfo.setDataId(2001);
        dataInfo.setName("SuspiciousCall");
        dataInfo.setLevel(2);
        String res = "";
        try {
            if (info != null && !info.isEmpty()) {
                // Same as putDangerousLink without the extend filter: every detail newer than
                // lastTimestamp is joined.
                res = (String) ((List<RiskEventLoader.EventData>) info).stream()
                    .map(RiskEventLoader.EventData::getDetail)
                    .filter(this::isCallNewer)
                    .collect(Collectors.joining(","));
            }
        } catch (Exception e) {
            LogUtil.error("SecurePayDataProcessorInner", "getSuspiciousCall error: " + e.getMessage());
        }
        LogUtil.debug("SecurePayDataProcessorInner", "get info: " + dataInfo + ", res: " + res);
        results.put(2001, JsonUtil.buildSampleJson(dataInfo, res));
    }

    public void processData(int sampleId, List info) {
        LogUtil.debug("SecurePayDataProcessorInner", "process inner: " + sampleId);
        switch (sampleId) {
            case 1001:
                putCallForwarding(info);
                break;
            case 1002:
                putAccessibilityFunction(info);
                break;
            case 1003:
                putScreenShareRisk(info);
                break;
            case 2002:
                putDangerousLink(info);
                break;
            case 2001:
                putSuspiciousCall(info);
                break;
            case 4001:
                putContactLeak(info);
                break;
            case 4002:
                putPhotoLeak(info);
                break;
            // Unknown ids are only logged; nothing is written to the map.
            default:
                LogUtil.warn("SecurePayDataProcessorInner", "unsupported dataId, ignore." + sampleId);
                break;
        }
    }

    /**
     * The value stays in effect for every later processData call until replaced.
     */
    public void setLastTimestamp(long timestamp) {
        this.lastTimestamp = timestamp;
    }
}
