// Stand-in for the UI library's preference row com.coui.appcompat.preference.COUIPreference.
package com.coui.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.recyclerview.widget.COUIRecyclerView;

public class COUIPreference extends Preference implements COUIRecyclerView.ICOUIDividerDecorationInterface {

    public COUIPreference(Context context) {
        super(context);
    }

    public COUIPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getDividerStartInset() {
        return 0;
    }

    /**
     * Fixed answer: every row of this stub draws its divider, whatever its settings.
     */
    @Override
    public boolean drawDivider() {
        return true;
    }

    @Override
    public View getDividerStartAlignView() {
        return null;
    }
}
