/*
 * Groups seven check categories, each a map from String key to Integer value, that Gson reads and
 * writes under snake_case keys via @SerializedName. The no-argument constructor goes through the
 * mask constructor with mask 127, so every map starts as an empty LinkedHashMap and Gson fills
 * only the keys present in the JSON. Getters return the stored maps themselves, so changing a
 * returned map changes this object. equals compares all seven maps and toString renders each one
 * as Gson JSON.
 */
package com.oplus.securepay.bean;

import com.google.gson.annotations.SerializedName;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SecurityReasonFailure {
    @SerializedName("prop_failed")
    private Map<String, Integer> propFailed;
    @SerializedName("partition_failed")
    private Map<String, Integer> partitionFailed;
    @SerializedName("debuggable_failed")
    private Map<String, Integer> debuggableFailed;
    @SerializedName("emulator_failed")
    private Map<String, Integer> emulatorFailed;
    @SerializedName("proxy_failed")
    private Map<String, Integer> proxyFailed;
    @SerializedName("abnormal_sec_patch_failed")
    private Map<String, Integer> abnormalSecPatchFailed;
    @SerializedName("sepolicy_failed")
    private Map<String, Integer> sepolicyFailed;

    public SecurityReasonFailure() {
        this(null, null, null, null, null, null, null, 127, null);
    }

    public SecurityReasonFailure(Map<String, Integer> propFailed, Map<String, Integer> partitionFailed, Map<String, Integer> debuggableFailed,
                                 Map<String, Integer> emulatorFailed, Map<String, Integer> proxyFailed, Map<String, Integer> abnormalSecPatchFailed,
                                 Map<String, Integer> sepolicyFailed) {
        this.propFailed = propFailed;
        this.partitionFailed = partitionFailed;
        this.debuggableFailed = debuggableFailed;
        this.emulatorFailed = emulatorFailed;
        this.proxyFailed = proxyFailed;
        this.abnormalSecPatchFailed = abnormalSecPatchFailed;
        this.sepolicyFailed = sepolicyFailed;
    }

    /**
     * Fills defaults from a bit mask: bit 1 is propFailed, 2 partitionFailed, 4 debuggableFailed,
     * and so on up to 64 for sepolicyFailed; a set bit replaces that argument with a new empty
     * LinkedHashMap. Mask 127 sets all seven bits; mask 5 resets only propFailed and
     * debuggableFailed and keeps the other five arguments as passed, nulls included.
     */
    public SecurityReasonFailure(Map propFailed, Map partitionFailed, Map debuggableFailed, Map emulatorFailed, Map proxyFailed, Map abnormalSecPatchFailed,
                                 Map sepolicyFailed, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this((mask & 1) != 0 ? new LinkedHashMap() : propFailed, (mask & 2) != 0 ? new LinkedHashMap() : partitionFailed,
                (mask & 4) != 0 ? new LinkedHashMap() : debuggableFailed, (mask & 8) != 0 ? new LinkedHashMap() : emulatorFailed,
                (mask & 16) != 0 ? new LinkedHashMap() : proxyFailed, (mask & 32) != 0 ? new LinkedHashMap() : abnormalSecPatchFailed,
                (mask & 64) != 0 ? new LinkedHashMap() : sepolicyFailed);
    }

    /**
     * A new Gson is created for each map, so one toString call builds seven Gson instances.
     */
    private final String toJson(Map<String, Integer> map) {
        return new Gson().toJson(map);
    }

    public final Map<String, Integer> getAbnormalSecPatchFailed() {
        return abnormalSecPatchFailed;
    }

    public final Map<String, Integer> getDebuggableFailed() {
        return debuggableFailed;
    }

    public final Map<String, Integer> getEmulatorFailed() {
        return emulatorFailed;
    }

    public final Map<String, Integer> getPartitionFailed() {
        return partitionFailed;
    }

    public final Map<String, Integer> getPropFailed() {
        return propFailed;
    }

    /**
     * Intrinsics.areEqual treats two null maps as equal and a null against a non-null map as
     * unequal, otherwise it uses Map.equals, which compares entries whatever the map class.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SecurityReasonFailure)) {
            return false;
        }
        SecurityReasonFailure securityReasonFailure = (SecurityReasonFailure) obj;
        if (!Intrinsics.areEqual(propFailed, securityReasonFailure.propFailed)) {
            return false;
        }
        if (!Intrinsics.areEqual(partitionFailed, securityReasonFailure.partitionFailed)) {
            return false;
        }
        if (!Intrinsics.areEqual(debuggableFailed, securityReasonFailure.debuggableFailed)) {
            return false;
        }
        if (!Intrinsics.areEqual(emulatorFailed, securityReasonFailure.emulatorFailed)) {
            return false;
        }
        if (!Intrinsics.areEqual(proxyFailed, securityReasonFailure.proxyFailed)) {
            return false;
        }
        if (!Intrinsics.areEqual(abnormalSecPatchFailed, securityReasonFailure.abnormalSecPatchFailed)) {
            return false;
        }
        if (!Intrinsics.areEqual(sepolicyFailed, securityReasonFailure.sepolicyFailed)) {
            return false;
        }
        return true;
    }

    public final Map<String, Integer> getProxyFailed() {
        return proxyFailed;
    }

    public final Map<String, Integer> getSepolicyFailed() {
        return sepolicyFailed;
    }

    /**
     * Folds the seven map hashes in declaration order with multiplier 31, over the same fields
     * equals compares.
     */
    public int hashCode() {
        return (((((((((((propFailed.hashCode() * 31) + partitionFailed.hashCode()) * 31) + debuggableFailed.hashCode()) * 31)
                + emulatorFailed.hashCode()) * 31) + proxyFailed.hashCode()) * 31) + abnormalSecPatchFailed.hashCode()) * 31) + sepolicyFailed.hashCode();
    }

    /**
     * Keys are written unquoted, so the result is not strict JSON even though each value is Gson
     * output; an empty map prints as {}.
     */
    public String toString() {
        return "{prop_failed:" + toJson(propFailed) + ",partition_failed:" + toJson(partitionFailed) + ",debuggable_failed:" + toJson(debuggableFailed) +
                ",emulator_failed:" + toJson(emulatorFailed) + ",proxy_failed:" + toJson(proxyFailed) + ",abnormal_sec_patch_failed:" + toJson(abnormalSecPatchFailed) +
                ",sepolicy_failed:" + toJson(sepolicyFailed) + "}";
    }
}
