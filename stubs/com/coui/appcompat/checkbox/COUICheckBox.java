// Stand-in for the UI library's check box com.coui.appcompat.checkbox.COUICheckBox.
package com.coui.appcompat.checkbox;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class COUICheckBox extends AppCompatCheckBox {
    public static final int SELECT_NONE = Integer.valueOf(0);
    public static final int SELECT_ALL = Integer.valueOf(2);

    public COUICheckBox(Context context) {
        super(context);
    }

    public COUICheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 0 unchecked, 2 checked (the library's third state, 1, is "partly"). */
    public void setState(int state) {
        // State 1, shown partly checked by the library, unchecks it here.
        setChecked(state == SELECT_ALL);
    }
}
