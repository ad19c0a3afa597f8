/*
 * Keeps running tallies of device security check results across calls and reports them once per
 * calendar day. processSecurityResultsInfo parses a config JSON and loads the stored pass/fail
 * counters and failure-reason maps from SharedPreferences. It then has updateResultStats add one
 * pass or fail per check plus reasons, and saves both back. When the last report falls on an
 * earlier day, reportSecurityResults sends the counters and any non-zero failure reasons through
 * EventReporter, stamps the time and blanks both stored strings. Values are written with the
 * beans' toString and read back with Gson, so that output must be JSON Gson can parse.
 */
package com.oplus.securepay.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.securepay.bean.ResultEntity;
import com.oplus.securepay.bean.SecurityReasonFailure;
import com.oplus.securepay.bean.SecurityResultNumberEntity;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import model.SecurityConfigInfo;
import event.EventReporter;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class SecurityChecksUtilKt {
    /**
     * A fixed reason recorded for every sepolicy failure instead of a parsed list. After
     * normalizeKeys it is reported under the key "1".
     */
    private static final List errorValueList = CollectionsKt.listOf("1:errorValue") ;

    /**
     * Adds each string in list to map as a count, changing the bean's map in place. For example,
     * [a, b, a] into an empty map gives {a=2, b=1}, and a null list changes nothing.
     */
    private static final void countReasons(List list, Map map) {
        if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                String str = (String) it.next();
                if (map.containsKey(str)) {
                    map.put(str, ((Number) map.getOrDefault(str, 1)).intValue() + 1);
                } else {
                    map.put(str, 1);
                }
            }
        }
    }

    /**
     * For each of the seven checks, exactly one of its success or fail counters grows by one.
     * Reasons are tallied only on failure, parsed from the matching bracketed Failed string.
     */
    private static final void updateResultStats(SecurityConfigInfo securityConfigInfo, SecurityResultNumberEntity securityResultNumberEntity, SecurityReasonFailure securityReasonFailure) {
        // No config (no JSON) counts as every check failed, with no reasons.
        SecurityConfigInfo cfg = securityConfigInfo != null ? securityConfigInfo : new SecurityConfigInfo();
        if (passed(cfg.getProperty())) {
            securityResultNumberEntity.setPropertySuccess(securityResultNumberEntity.getPropertySuccess() + 1);
        } else {
            securityResultNumberEntity.setPropertyFail(securityResultNumberEntity.getPropertyFail() + 1);
            countReasons(parseBracketList(cfg.getPropFailed()), securityReasonFailure.getPropFailed());
        }
        if (passed(cfg.getAbnormalSecPatch())) {
            securityResultNumberEntity.setAbnormalSecPatchSuccess(securityResultNumberEntity.getAbnormalSecPatchSuccess() + 1);
        } else {
            securityResultNumberEntity.setAbnormalSecPatchFail(securityResultNumberEntity.getAbnormalSecPatchFail() + 1);
            countReasons(parseBracketList(cfg.getAbnormalSecPatchFailed()), securityReasonFailure.getAbnormalSecPatchFailed());
        }
        if (passed(cfg.getPartition())) {
            securityResultNumberEntity.setPartitionSuccess(securityResultNumberEntity.getPartitionSuccess() + 1);
        } else {
            securityResultNumberEntity.setPartitionFail(securityResultNumberEntity.getPartitionFail() + 1);
            countReasons(parseBracketList(cfg.getPartitionFailed()), securityReasonFailure.getPartitionFailed());
        }
        if (passed(cfg.getEmulator())) {
            securityResultNumberEntity.setEmulatorSuccess(securityResultNumberEntity.getEmulatorSuccess() + 1);
        } else {
            securityResultNumberEntity.setEmulatorFail(securityResultNumberEntity.getEmulatorFail() + 1);
            countReasons(parseBracketList(cfg.getEmulatorFailed()), securityReasonFailure.getEmulatorFailed());
        }
        if (passed(cfg.getDebuggable())) {
            securityResultNumberEntity.setDebuggableSuccess(securityResultNumberEntity.getDebuggableSuccess() + 1);
        } else {
            securityResultNumberEntity.setDebuggableFail(securityResultNumberEntity.getDebuggableFail() + 1);
            countReasons(parseBracketList(cfg.getDebuggableFailed()), securityReasonFailure.getDebuggableFailed());
        }
        if (passed(cfg.getProxy())) {
            securityResultNumberEntity.setProxySuccess(securityResultNumberEntity.getProxySuccess() + 1);
        } else {
            securityResultNumberEntity.setProxyFail(securityResultNumberEntity.getProxyFail() + 1);
            countReasons(parseBracketList(cfg.getProxyFailed()), securityReasonFailure.getProxyFailed());
        }
        if (passed(cfg.getSepolicy())) {
            securityResultNumberEntity.setSepolicySuccess(securityResultNumberEntity.getSepolicySuccess() + 1);
        } else {
            securityResultNumberEntity.setSepolicyFail(securityResultNumberEntity.getSepolicyFail() + 1);
            // Unlike the other checks, a sepolicy failure ignores any reason in the config and
            // always counts the fixed errorValueList entry.
            countReasons(errorValueList, securityReasonFailure.getSepolicyFailed());
        }
    }

    /**
     * A missing result object counts as a failure, the same as a result of false.
     */
    private static boolean passed(ResultEntity entity) {
        return entity != null && entity.getResult();
    }

    /**
     * True when the stored value is 0, or when the stored time and now format to different
     * yyyyMMdd strings in the default time zone. Stored at 23:59 and checked at 00:01 the next day
     * gives true, though only two minutes apart.
     */
    private static final boolean isNewDay(Context context) {
        long j = SharedPreferencesUtil.getLong(context, "Last_day");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        String format = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        return j == 0 || !Intrinsics.areEqual(format, simpleDateFormat.format(new Date(j)));
    }

    /**
     * Keeps only the part of each key before the first colon, so "1:errorValue" becomes "1". Keys
     * without a colon stay whole, and values and iteration order are kept.
     */
    private static final Map normalizeKeys(Map map) {
        LinkedHashMap linkedHashMap = new LinkedHashMap(MapsKt.mapCapacity(map.size()));
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            linkedHashMap.put(StringsKt.split((CharSequence) entry.getKey(), new String[]{":"}, false, 0).get(0), entry.getValue());
        }
        return linkedHashMap;
    }

    /**
     * Null or empty input gives null, which suppresses the failure event. Otherwise each of the
     * seven categories maps to its normalized tally printed by Map.toString, such as {1=3}, or to
     * "0" when empty. If Gson yields null, the map stays empty.
     */
    private static final Map buildFailureMap(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        SecurityReasonFailure reasonFailure = parseReasonFailure(str);
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        if (reasonFailure != null) {
            if (!reasonFailure.getPropFailed().isEmpty()) {
                linkedHashMap.put("prop_failed", normalizeKeys(reasonFailure.getPropFailed()).toString());
            } else {
                linkedHashMap.put("prop_failed", "0");
            }
            if (!reasonFailure.getPartitionFailed().isEmpty()) {
                linkedHashMap.put("partition_failed", normalizeKeys(reasonFailure.getPartitionFailed()).toString());
            } else {
                linkedHashMap.put("partition_failed", "0");
            }
            if (!reasonFailure.getDebuggableFailed().isEmpty()) {
                linkedHashMap.put("debuggable_failed", normalizeKeys(reasonFailure.getDebuggableFailed()).toString());
            } else {
                linkedHashMap.put("debuggable_failed", "0");
            }
            if (!reasonFailure.getEmulatorFailed().isEmpty()) {
                linkedHashMap.put("emulator_failed", normalizeKeys(reasonFailure.getEmulatorFailed()).toString());
            } else {
                linkedHashMap.put("emulator_failed", "0");
            }
            if (!reasonFailure.getProxyFailed().isEmpty()) {
                linkedHashMap.put("proxy_failed", normalizeKeys(reasonFailure.getProxyFailed()).toString());
            } else {
                linkedHashMap.put("proxy_failed", "0");
            }
            if (!reasonFailure.getAbnormalSecPatchFailed().isEmpty()) {
                linkedHashMap.put("abnormal_sec_patch_failed", normalizeKeys(reasonFailure.getAbnormalSecPatchFailed()).toString());
            } else {
                linkedHashMap.put("abnormal_sec_patch_failed", "0");
            }
            if (!reasonFailure.getSepolicyFailed().isEmpty()) {
                linkedHashMap.put("sepolicy_failed", normalizeKeys(reasonFailure.getSepolicyFailed()).toString());
            } else {
                linkedHashMap.put("sepolicy_failed", "0");
            }
        }
        return linkedHashMap;
    }

    private static final Map parseResultMap(String str) {
        if (str == null) {
            return null;
        }
        // Reads the stored counter JSON as string-to-string pairs for EventReporter; null input
        // gives null.
        return (Map) new Gson().fromJson(str, new TypeToken<Map<String, ? extends String>>() {
        }.getType());
    }

    private static final SecurityReasonFailure parseReasonFailure(String str) {
        // Null means nothing is stored yet, so a fresh object is used. An empty string still
        // reaches Gson, which returns null for empty input, and processSecurityResultsInfo
        // replaces that null.
        return str == null ? new SecurityReasonFailure(null, null, null, null, null, null, null, 127, null) : (SecurityReasonFailure) new Gson().fromJson(str, SecurityReasonFailure.class);
    }

    private static final SecurityResultNumberEntity parseResultNumber(String str) {
        return str == null ? new SecurityResultNumberEntity(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 16383, null) : (SecurityResultNumberEntity) new Gson().fromJson(str, SecurityResultNumberEntity.class);
    }

    private static final SecurityConfigInfo parseAppConfig(String str) {
        // Null gives null, which updateResultStats treats as a config in which every check failed.
        if (str == null) {
            return null;
        }
        return new Gson().fromJson(str, SecurityConfigInfo.class);
    }

    // Strips the surrounding brackets and splits the rest on commas.
    private static final List parseBracketList(String str) {
        // The first and last characters are removed whatever they are, and no whitespace is
        // trimmed. "[a, b]" gives "a" and " b", and "[]" gives one empty string. A one-character
        // string throws, which processSecurityResultsInfo catches and logs.
        if (str == null || str.length() == 0) {
            return null;
        }
        String substring = str.substring(1, str.length() - 1);
        Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
        return StringsKt.split(substring, new String[]{","}, false, 0);
    }

    public static final void processSecurityResultsInfo(Context context, String str) {
        SecurityResultNumberEntity resultNumber;
        Intrinsics.checkNotNullParameter(context, "context");
        Throwable exceptionOrNull = null;
        // Any failure in parsing, storage or reporting is caught below and only logged. Writes
        // made before the failure stay stored.
        try {
            SecurityConfigInfo config = parseAppConfig(str);
            String string2 = SharedPreferencesUtil.getString(context, "security_result_number");
            String string22 = SharedPreferencesUtil.getString(context, "security_reason_failure");
            resultNumber = parseResultNumber(string2);
            SecurityReasonFailure reasonFailure = parseReasonFailure(string22);
            // Stored strings are blanked after each report, and Gson returns null for an empty
            // string. So the first call after a report starts here from zeroed objects.
            if (resultNumber == null) {
                resultNumber = new SecurityResultNumberEntity(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 16383, null);
            }
            if (reasonFailure == null) {
                reasonFailure = new SecurityReasonFailure(null, null, null, null, null, null, null, 127, null);
            }
            updateResultStats(config, resultNumber, reasonFailure);
            // Both tallies are saved before the day check because reportSecurityResults rereads
            // them from SharedPreferences. This way the report includes this call's result.
            SharedPreferencesUtil.putString(context, "security_result_number", resultNumber.toString());
            SharedPreferencesUtil.putString(context, "security_reason_failure", reasonFailure.toString());
            if (isNewDay(context)) {
                reportSecurityResults(context);
            }
        } catch (Throwable th) {
            exceptionOrNull = th;
        }
        if (exceptionOrNull != null) {
            SecurePayLog.errorTagged("SecurityChecksUtil", "processSecurityResultsInfo, exception:" + exceptionOrNull.getMessage());
        }
    }

    private static final void reportSecurityResults(Context context) {
        String string2 = SharedPreferencesUtil.getString(context, "security_result_number");
        String string22 = SharedPreferencesUtil.getString(context, "security_reason_failure");
        Map parseResultMap = parseResultMap(string2);
        Map buildFailureMap = buildFailureMap(string22);
        // The counter event is sent on every report, unlike the failure event below.
        EventReporter.report(context, "event_security_result_number", parseResultMap);
        // Failures are reported only when at least one category holds something other than "0".
        boolean z = false;
        if (buildFailureMap != null) {
            Collection values = buildFailureMap.values();
            if (values != null) {
                boolean hasFailure = false;
                if (!values.isEmpty()) {
                    Iterator it = values.iterator();
                    while (it.hasNext()) {
                        if (!Intrinsics.areEqual((String) it.next(), "0")) {
                            hasFailure = true;
                            break;
                        }
                    }
                }
                if (hasFailure) {
                    z = true;
                }
            }
        }
        if (z) {
            EventReporter.report(context, "event_security_reason_failure", buildFailureMap);
        }
        // Recording now makes isNewDay false for the rest of today. Blanking both strings resets
        // the tallies, since the next parse of an empty string yields null and fresh objects
        // replace it.
        SharedPreferencesUtil.putLong(context, "Last_day", System.currentTimeMillis());
        SharedPreferencesUtil.putString(context, "security_result_number", "");
        SharedPreferencesUtil.putString(context, "security_reason_failure", "");
    }
}
