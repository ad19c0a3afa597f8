/*
 * Holds fourteen int counters, a success and a fail count for each of seven checks, that Gson maps
 * to snake_case keys. The no-argument constructor passes mask 16383 to the mask constructor, which
 * zeroes all fourteen, so a fresh entity and one read from JSON lacking some keys start those
 * counters at 0. Getters and setters cover all fourteen fields with no range checks, so negative
 * values are kept as given. equals, hashCode and toString cover every field.
 */
package com.oplus.securepay.bean;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SecurityResultNumberEntity {
    @SerializedName("property_success")
    private int propertySuccess;
    @SerializedName("property_fail")
    private int propertyFail;
    @SerializedName("abnormal_sec_patch_success")
    private int abnormalSecPatchSuccess;
    @SerializedName("abnormal_sec_patch_fail")
    private int abnormalSecPatchFail;
    @SerializedName("partition_success")
    private int partitionSuccess;
    @SerializedName("partition_fail")
    private int partitionFail;
    @SerializedName("emulator_success")
    private int emulatorSuccess;
    @SerializedName("emulator_fail")
    private int emulatorFail;
    @SerializedName("debuggable_success")
    private int debuggableSuccess;
    @SerializedName("debuggable_fail")
    private int debuggableFail;
    @SerializedName("proxy_success")
    private int proxySuccess;
    @SerializedName("proxy_fail")
    private int proxyFail;
    @SerializedName("sepolicy_success")
    private int sepolicySuccess;
    @SerializedName("sepolicy_fail")
    private int sepolicyFail;

    /**
     * 16383 is 2^14 - 1, one bit per field, so the mask constructor turns all fourteen arguments
     * into 0; the zeros passed and the mask agree.
     */
    public SecurityResultNumberEntity() {
        this(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 16383, null);
    }

    /**
     * Argument order is success then fail for each check, in the order property, abnormal security
     * patch, partition, emulator, debuggable, proxy, sepolicy; equals, hashCode and toString
     * follow the same order.
     */
    public SecurityResultNumberEntity(int propertySuccess, int propertyFail, int abnormalSecPatchSuccess, int abnormalSecPatchFail, int partitionSuccess, int partitionFail, int emulatorSuccess, int emulatorFail, int debuggableSuccess, int debuggableFail, int proxySuccess, int proxyFail, int sepolicySuccess, int sepolicyFail) {
        this.propertySuccess = propertySuccess;
        this.propertyFail = propertyFail;
        this.abnormalSecPatchSuccess = abnormalSecPatchSuccess;
        this.abnormalSecPatchFail = abnormalSecPatchFail;
        this.partitionSuccess = partitionSuccess;
        this.partitionFail = partitionFail;
        this.emulatorSuccess = emulatorSuccess;
        this.emulatorFail = emulatorFail;
        this.debuggableSuccess = debuggableSuccess;
        this.debuggableFail = debuggableFail;
        this.proxySuccess = proxySuccess;
        this.proxyFail = proxyFail;
        this.sepolicySuccess = sepolicySuccess;
        this.sepolicyFail = sepolicyFail;
    }

    /**
     * Bit values 1, 2, 4 up to 8192 each zero the argument at that position in constructor order:
     * mask 3 zeroes propertySuccess and propertyFail and keeps the other twelve. The last test is
     * written with == 0 and swapped branches and gives the same outcome: bit 8192 set yields 0,
     * clear keeps sepolicyFail.
     */
    public SecurityResultNumberEntity(int propertySuccess, int propertyFail, int abnormalSecPatchSuccess, int abnormalSecPatchFail, int partitionSuccess, int partitionFail, int emulatorSuccess, int emulatorFail, int debuggableSuccess, int debuggableFail, int proxySuccess, int proxyFail, int sepolicySuccess, int sepolicyFail, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this((mask & 1) != 0 ? 0 : propertySuccess, (mask & 2) != 0 ? 0 : propertyFail, (mask & 4) != 0 ? 0 : abnormalSecPatchSuccess, (mask & 8) != 0 ? 0 : abnormalSecPatchFail,
                (mask & 16) != 0 ? 0 : partitionSuccess, (mask & 32) != 0 ? 0 : partitionFail, (mask & 64) != 0 ? 0 : emulatorSuccess, (mask & 128) != 0 ? 0 : emulatorFail,
                (mask & 256) != 0 ? 0 : debuggableSuccess, (mask & 512) != 0 ? 0 : debuggableFail, (mask & 1024) != 0 ? 0 : proxySuccess, (mask & 2048) != 0 ? 0 : proxyFail,
                (mask & 4096) != 0 ? 0 : sepolicySuccess, (mask & 8192) == 0 ? sepolicyFail : 0);
    }

    /**
     * Setters overwrite the counter and leave its paired success or fail counter unchanged.
     */
    public final void setSepolicyFail(int sepolicyFail) {
        this.sepolicyFail = sepolicyFail;
    }

    public final void setSepolicySuccess(int sepolicySuccess) {
        this.sepolicySuccess = sepolicySuccess;
    }

    public final int getAbnormalSecPatchFail() {
        return abnormalSecPatchFail;
    }

    public final int getAbnormalSecPatchSuccess() {
        return abnormalSecPatchSuccess;
    }

    public final int getDebuggableFail() {
        return debuggableFail;
    }

    public final int getDebuggableSuccess() {
        return debuggableSuccess;
    }

    public final int getEmulatorFail() {
        return emulatorFail;
    }

    /**
     * Compares fields in constructor order and stops at the first difference; since the class is
     * final, the instanceof check accepts only this exact class.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SecurityResultNumberEntity)) {
            return false;
        }
        SecurityResultNumberEntity securityResultNumberEntity = (SecurityResultNumberEntity) obj;
        if (propertySuccess != securityResultNumberEntity.propertySuccess) {
            return false;
        }
        if (propertyFail != securityResultNumberEntity.propertyFail) {
            return false;
        }
        if (abnormalSecPatchSuccess != securityResultNumberEntity.abnormalSecPatchSuccess) {
            return false;
        }
        if (abnormalSecPatchFail != securityResultNumberEntity.abnormalSecPatchFail) {
            return false;
        }
        if (partitionSuccess != securityResultNumberEntity.partitionSuccess) {
            return false;
        }
        if (partitionFail != securityResultNumberEntity.partitionFail) {
            return false;
        }
        if (emulatorSuccess != securityResultNumberEntity.emulatorSuccess) {
            return false;
        }
        if (emulatorFail != securityResultNumberEntity.emulatorFail) {
            return false;
        }
        if (debuggableSuccess != securityResultNumberEntity.debuggableSuccess) {
            return false;
        }
        if (debuggableFail != securityResultNumberEntity.debuggableFail) {
            return false;
        }
        if (proxySuccess != securityResultNumberEntity.proxySuccess) {
            return false;
        }
        if (proxyFail != securityResultNumberEntity.proxyFail) {
            return false;
        }
        if (sepolicySuccess != securityResultNumberEntity.sepolicySuccess) {
            return false;
        }
        return sepolicyFail == securityResultNumberEntity.sepolicyFail;
    }

    public final int getEmulatorSuccess() {
        return emulatorSuccess;
    }

    public final int getPartitionFail() {
        return partitionFail;
    }

    public final int getPartitionSuccess() {
        return partitionSuccess;
    }

    /**
     * Integer.hashCode returns the value itself, and each earlier field is multiplied by 31 once
     * per later field in int arithmetic that wraps on overflow: sepolicyFail 2 alone hashes to 2,
     * sepolicySuccess 1 alone hashes to 31. Equal entities always share a hash.
     */
    public int hashCode() {
        return (((((((((((((((((((((((((Integer.hashCode(propertySuccess) * 31) + Integer.hashCode(propertyFail)) * 31) + Integer.hashCode(abnormalSecPatchSuccess)) * 31)
                + Integer.hashCode(abnormalSecPatchFail)) * 31) + Integer.hashCode(partitionSuccess)) * 31) + Integer.hashCode(partitionFail)) * 31) + Integer.hashCode(emulatorSuccess)) * 31)
                + Integer.hashCode(emulatorFail)) * 31) + Integer.hashCode(debuggableSuccess)) * 31) + Integer.hashCode(debuggableFail)) * 31) + Integer.hashCode(proxySuccess)) * 31)
                + Integer.hashCode(proxyFail)) * 31) + Integer.hashCode(sepolicySuccess)) * 31) + Integer.hashCode(sepolicyFail);
    }

    public final int getPropertyFail() {
        return propertyFail;
    }

    public final int getPropertySuccess() {
        return propertySuccess;
    }

    public final int getProxyFail() {
        return proxyFail;
    }

    public final int getProxySuccess() {
        return proxySuccess;
    }

    public final int getSepolicyFail() {
        return sepolicyFail;
    }

    public final int getSepolicySuccess() {
        return sepolicySuccess;
    }

    public final void setAbnormalSecPatchFail(int abnormalSecPatchFail) {
        this.abnormalSecPatchFail = abnormalSecPatchFail;
    }

    public final void setAbnormalSecPatchSuccess(int abnormalSecPatchSuccess) {
        this.abnormalSecPatchSuccess = abnormalSecPatchSuccess;
    }

    public final void setDebuggableFail(int debuggableFail) {
        this.debuggableFail = debuggableFail;
    }

    public final void setDebuggableSuccess(int debuggableSuccess) {
        this.debuggableSuccess = debuggableSuccess;
    }

    public final void setEmulatorFail(int emulatorFail) {
        this.emulatorFail = emulatorFail;
    }

    public final void setEmulatorSuccess(int emulatorSuccess) {
        this.emulatorSuccess = emulatorSuccess;
    }

    /**
     * Keys are unquoted, so the text is not strict JSON; the first three pairs are joined by ","
     * and the rest by ", ", so anything splitting this string has to accept both.
     */
    public String toString() {
        return "{property_success:" + propertySuccess + ",property_fail:" + propertyFail + ",abnormal_sec_patch_success:" + abnormalSecPatchSuccess +
                ", abnormal_sec_patch_fail:" + abnormalSecPatchFail + ", partition_success:" + partitionSuccess + ", partition_fail:" + partitionFail +
                ", emulator_success:" + emulatorSuccess + ", emulator_fail:" + emulatorFail + ", debuggable_success:" + debuggableSuccess +
                ", debuggable_fail:" + debuggableFail + ", proxy_success:" + proxySuccess + ", proxy_fail:" + proxyFail + ", sepolicy_success:" + sepolicySuccess +
                ", sepolicy_fail:" + sepolicyFail + "}";
    }

    public final void setPartitionFail(int partitionFail) {
        this.partitionFail = partitionFail;
    }

    public final void setPartitionSuccess(int partitionSuccess) {
        this.partitionSuccess = partitionSuccess;
    }

    public final void setPropertyFail(int propertyFail) {
        this.propertyFail = propertyFail;
    }

    public final void setPropertySuccess(int propertySuccess) {
        this.propertySuccess = propertySuccess;
    }

    /**
     * There is no increment method, so tallying means reading and setting, for example
     * setProxyFail(getProxyFail() + 1).
     */
    public final void setProxyFail(int proxyFail) {
        this.proxyFail = proxyFail;
    }

    public final void setProxySuccess(int proxySuccess) {
        this.proxySuccess = proxySuccess;
    }
}
