/*
 * Gson model for one ability entry: its name, a flags string and a set of certificate strings.
 */
package com.oplus.datamap.tansfer;

import com.google.gson.annotations.SerializedName;

import java.util.HashSet;

public class PermissionAbility {
    // 能力名称
    @SerializedName("name")
    public String name;

    @SerializedName("flags")
    public String flags;

    // 证书列表
    @SerializedName("certs")
    public HashSet<String> certs;
}
