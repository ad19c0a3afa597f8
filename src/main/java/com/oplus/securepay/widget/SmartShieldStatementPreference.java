/*
 * Preference that only displays the layoutCapE statement layout, with no binding logic of its own.
 */
package com.oplus.securepay.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.coui.appcompat.preference.COUIPreference;

import app.securepay.main.LayoutIds;

public final class SmartShieldStatementPreference extends COUIPreference {

    public SmartShieldStatementPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(LayoutIds.layoutCapE);
    }
}
