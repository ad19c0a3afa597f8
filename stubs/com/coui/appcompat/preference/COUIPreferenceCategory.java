// Stand-in for the UI library's preference category com.coui.appcompat.preference.COUIPreferenceCategory.
package com.coui.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceCategory;

public class COUIPreferenceCategory extends PreferenceCategory {

    public COUIPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
