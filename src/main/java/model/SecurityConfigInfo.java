/*
 * Gson binding for the security-check results. Each field is filled from the JSON key named in its
 * SerializedName, so keys containing spaces still map to camel-case fields. A key missing from the
 * JSON leaves its field null, so every getter may return null.
 */
package model;

import com.google.gson.annotations.SerializedName;
import com.oplus.securepay.bean.ResultEntity;

/**
 * The JSON of SecurityChecks.getSecurityResults: one {result} object per check and, for a failed
 * check, its failure list, written as the list's text "[a, b]".
 */
public class SecurityConfigInfo {
    /**
     * The key strings must match the producer's JSON exactly, spaces included. Renaming a Java
     * field is harmless, but changing a SerializedName value breaks the mapping.
     */
    @SerializedName("property")
    private ResultEntity property;
    @SerializedName("abnormal sec patch")
    private ResultEntity abnormalSecPatch;
    @SerializedName("partition")
    private ResultEntity partition;
    @SerializedName("emulator")
    private ResultEntity emulator;
    @SerializedName("debuggable")
    private ResultEntity debuggable;
    @SerializedName("proxy")
    private ResultEntity proxy;
    @SerializedName("sepolicy")
    private ResultEntity sepolicy;
    /**
     * Declared as String because the JSON value is text, not an array. Declaring it as a list
     * would make Gson fail with a type mismatch when it reads the text.
     */
    @SerializedName("prop failed")
    private String propFailed;
    @SerializedName("abnormal sec patch failed")
    private String abnormalSecPatchFailed;
    @SerializedName("partition failed")
    private String partitionFailed;
    @SerializedName("emulator failed")
    private String emulatorFailed;
    @SerializedName("debuggable failed")
    private String debuggableFailed;
    @SerializedName("proxy failed")
    private String proxyFailed;

    /**
     * The getters return the parsed objects as Gson built them, with no defaults put in for
     * missing keys.
     */
    public ResultEntity getProperty() {
        return property;
    }

    public ResultEntity getAbnormalSecPatch() {
        return abnormalSecPatch;
    }

    public ResultEntity getPartition() {
        return partition;
    }

    public ResultEntity getEmulator() {
        return emulator;
    }

    public ResultEntity getDebuggable() {
        return debuggable;
    }

    public ResultEntity getProxy() {
        return proxy;
    }

    public ResultEntity getSepolicy() {
        return sepolicy;
    }

    public String getPropFailed() {
        return propFailed;
    }

    public String getAbnormalSecPatchFailed() {
        return abnormalSecPatchFailed;
    }

    public String getPartitionFailed() {
        return partitionFailed;
    }

    public String getEmulatorFailed() {
        return emulatorFailed;
    }

    public String getDebuggableFailed() {
        return debuggableFailed;
    }

    public String getProxyFailed() {
        return proxyFailed;
    }
}
