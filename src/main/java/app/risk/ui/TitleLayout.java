/*
 * Header row with a title, a subtitle and an icon; the constructor fixes subtitle visibility once,
 * and bind styles the title by view type, where 0 gives the primary header with subtitle text and
 * any other value a secondary header with the icon shown and the title placed before it.
 */
package app.risk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.resources.Dimen;
import app.securepay.main.ColorIds2;
import app.securepay.main.LayoutIds;
import app.securepay.main.ResourceIds;
import app.securepay.main.ViewIds;

import color.ColorUtil;

/**
 * 标题UI view
 */
public class TitleLayout extends RelativeLayout {
    private TextView titleView;
    private TextView subtitleView;
    private ImageView iconView;

    public TitleLayout(final Context context, final boolean isHealthyTitle) {
        super(context);
        // All three views are later used without null checks, so the inflated layout must contain
        // each id.
        LayoutInflater.from(this.getContext()).inflate(LayoutIds.titleLayout, this);
        this.titleView = this.findViewById(ViewIds.headerTitle);
        this.subtitleView = this.findViewById(ViewIds.headerSubtitle);
        this.iconView = this.findViewById(ViewIds.headerIcon);
        this.subtitleView.setVisibility(isHealthyTitle ? VISIBLE : GONE);
    }

    /**
     * Type 0 resolves the primary color through ContextCompat; every other type uses the secondary
     * title color via ColorUtil.
     */
    private int getTitleColor(int viewType) {
        if (viewType == 0) {
            return ContextCompat.getColor(getContext(), ColorIds2.primaryColor);
        }
        return ColorUtil.getColor(this.getContext(), ColorIds2.secondaryTitleColor);
    }

    public void bind(int viewType, String titleStr, boolean isClickable) {
        this.titleView.setText(titleStr);
        if (viewType == 0) {
            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the dimension's pixel size is applied
            // without rescaling.
            this.titleView.setTextSize(0, this.getResources().getDimensionPixelSize(Dimen.primaryTitleTextSize));
            this.titleView.setTextColor(this.getTitleColor(0));
            this.subtitleView.setText(this.getResources().getString(ResourceIds.titleSubtitleText));
        } else {
            this.titleView.setTextSize(0, this.getResources().getDimensionPixelSize(Dimen.secondaryTitleTextSize));
            this.titleView.setTextColor(this.getTitleColor(1));
            this.iconView.setVisibility(VISIBLE);
            LayoutParams params = (LayoutParams)this.titleView.getLayoutParams();
            // Re-anchors the title to the start side of the icon, so the title sits just before
            // the now-visible icon.
            params.removeRule(START_OF);
            params.addRule(START_OF, this.iconView.getId());
        }
    }
}
