// Stand-in for the UI library's toolbar com.coui.appcompat.toolbar.COUIToolbar.
package com.coui.appcompat.toolbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

public class COUIToolbar extends Toolbar {
    private boolean titleCenterStyle;

    public COUIToolbar(Context context) {
        super(context);
    }

    public COUIToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only records the flag; this stub never centres the title.
     */
    public void setIsTitleCenterStyle(boolean center) {
        titleCenterStyle = center;
    }

    public boolean isTitleCenterStyle() {
        return titleCenterStyle;
    }

    /** Removes every item of the toolbar's menu. */
    public void clearMenu() {
        getMenu().clear();
    }
}
