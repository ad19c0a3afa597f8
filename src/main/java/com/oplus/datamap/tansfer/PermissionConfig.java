/*
 * Gson model for the permission document root: numeric version, paId, description and the
 * PermissionAbility list under "abilities".
 */
package com.oplus.datamap.tansfer;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PermissionConfig {
    // 版本号
    @SerializedName("version")
    public long version;

    @SerializedName("paId")
    public String paId;

    // 描述
    @SerializedName("description")
    public String description;

    @SerializedName("abilities")
    public List<PermissionAbility> abilities;
}
