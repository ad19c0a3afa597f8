/*
 * Preference category whose only state is a static flag shared by all instances. Each construction
 * resets the flag to false, and the Companion's isAnimated and setAnimated read and write that
 * same flag.
 */
package com.oplus.securepay.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.coui.appcompat.preference.COUIPreferenceCategory;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * App安全检测保护应用的Category分类项
 */
public final class ProtectedAppCategory extends COUIPreferenceCategory {

    /**
     * Static, so one value covers every instance and outlives them.
     */
    private static boolean protectedFlag;
    public static final Companion COMPANION = new Companion((DefaultConstructorMarker)null);

    public ProtectedAppCategory(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        protectedFlag = false;
    }

    public static final boolean getProtectedFlag() {
        return protectedFlag;
    }

    public static final void setProtectedFlag(boolean value) {
        ProtectedAppCategory.protectedFlag = value;
    }

    public static final class Companion {
        private Companion() {
        }
        public Companion(final DefaultConstructorMarker marker) {
            this();
        }
        public final boolean isAnimated() {
            return ProtectedAppCategory.getProtectedFlag();
        }
        public final void setAnimated(boolean value) {
            ProtectedAppCategory.setProtectedFlag(value);
        }
    }
}
