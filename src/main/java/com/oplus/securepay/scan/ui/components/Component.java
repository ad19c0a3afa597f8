/*
 * Holds one immutable, possibly null description; the no-argument constructor passes mask 1 to the
 * marker constructor, which replaces its string argument with null.
 */
package com.oplus.securepay.scan.ui.components;

import androidx.annotation.Keep;

import kotlin.jvm.internal.DefaultConstructorMarker;

@Keep
public class Component {
    private final String desc;

    public Component() {
        this(null, 1, null);
    }

    public Component(String str) {
        this.desc = str;
    }

    public Component(String str, int i, DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? null : str);
    }

    public final String getDesc() {
        return desc;
    }
}
