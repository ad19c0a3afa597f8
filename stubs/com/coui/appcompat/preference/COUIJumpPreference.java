// Stand-in for the UI library's row that opens another page, com.coui.appcompat.preference.COUIJumpPreference.
package com.coui.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class COUIJumpPreference extends Preference {

    public COUIJumpPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
