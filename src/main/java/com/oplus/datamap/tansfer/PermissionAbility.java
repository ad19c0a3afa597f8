package com.oplus.datamap.tansfer;

import a4.c_2;

import java.util.HashSet;

public class PermissionAbility {
    // 能力名称
    @c_2("name")
    public String name;

    @c_2("flags")
    public String flags;

    // 证书列表
    @c_2("certs")
    public HashSet<String> certs;
}
