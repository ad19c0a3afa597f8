package com.oplus.datamap.tansfer;

import a4.c_2;

import java.util.List;

public class PermissionConfig {
    // 版本号
    @c_2("version")
    public long version;

    @c_2("paId")
    public String paId;

    // 描述
    @c_2("description")
    public String description;

    @c_2("abilities")
    public List<PermissionAbility> abilities;
}
