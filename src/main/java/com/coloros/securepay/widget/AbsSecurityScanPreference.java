package com.coloros.securepay.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.coloros.securepay.R;
import com.coui.appcompat.preference.COUIPreference;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

import util.AppLogger;

/**
 * Default implement to show security scan item.
 */
public abstract class AbsSecurityScanPreference extends COUIPreference {
    /**
     * These views are null until onBindViewHolder runs. The show and update methods below expect
     * at least one bind first.
     */
    protected ViewGroup animLayout;
    protected ViewGroup infoLayout;
    protected TextView categoryText;
    protected TextView categoryHintText;
    private TextView percentNumberText;
    private TextView itemText;
    private TextView percentText;
    private ImageView statusIcon;
    protected Context context;
    private ScanCallback scanCallback; // as notification to start a new scan task
    protected boolean initialized = false; // whether the scan has already been started on bind

    public AbsSecurityScanPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        AppLogger.info("AbsSecurityScanPreference onCreate");
        this.context = context;
    }

    /**
     * Zero risks gives the plain safe string. Otherwise the plural is picked by riskCount and
     * parsed as HTML, with riskCount and a color string as format arguments.
     */
    private CharSequence buildRiskSummary(int riskCount) {
        final Resources resources = context.getResources();
        if (riskCount == 0) {
            return resources.getString(R.string.safe);
        } else {
            String content = resources.getQuantityString(
                    R.plurals.security_scan_finish_found_risk_quantity, riskCount,
                    riskCount, "#E32E27");
            return Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY);
        }
    }

    private void showPercent(int percent) {
        // Uses the default locale so the digits follow the user's locale.
        percentNumberText.setText(String.format(Locale.getDefault(), "%1$d", percent));
    }

    private void showItemName(String itemName) {
        // Appends an ellipsis, e.g. "System" is shown as "System...".
        final String name = itemName + "...";
        itemText.setText(name);
    }

    public void setScanCallback(ScanCallback callback) {
        scanCallback = callback;
    }

    /**
     * Update scan status icon.
     * <p>
     * Load scan safe icon or risk icon depend on isSafe.
     * </p>
     *
     * @param isSafe if no risk, then set true
     */
    public void updateStatusIcon(boolean isSafe) {
        statusIcon.setImageResource(isSafe ? R.drawable.shield_scan_safe : R.drawable.shield_scan_risk);
    }

    public void updateTextColor(boolean isSafe) {
        final Resources res = context.getResources();
        int colorId = isSafe ? R.color.scan_text_color : R.color.scan_risk_text_color;
        int color = res.getColor(colorId, null);
        percentNumberText.setTextColor(color);
        percentText.setTextColor(color);
        itemText.setTextColor(color);
    }

    /**
     * Show scan result.
     *
     * @param riskCount    found risk count
     * @param playIconAnim whether the status icon is shown by animation
     * @param needMinusOne together with needHide, riskCount - 1 is shown
     * @param needHide     together with needMinusOne, riskCount - 1 is shown
     * @param viewIds      not used here
     */
    public void showResult(int riskCount, boolean playIconAnim, boolean needMinusOne, boolean needHide, String... viewIds) {
        final Resources res = context.getResources();
        // One risk is subtracted only when both flags are set. E.g. riskCount 3 shows 2, and
        // riskCount 1 shows the safe texts.
        if (needMinusOne && needHide) {
            categoryText.setText(buildRiskSummary(riskCount - 1));
            categoryHintText.setText(riskCount - 1 == 0
                    ? res.getString(R.string.scan_finish_safe)
                    : res.getString(R.string.security_scan_finish_found_risk_describe));
        } else {
            categoryText.setText(buildRiskSummary(riskCount));
            categoryHintText.setText(riskCount == 0
                    ? res.getString(R.string.scan_finish_safe)
                    : res.getString(R.string.security_scan_finish_found_risk_describe));
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        AppLogger.info("AbsSecurityScanPreference onBindViewHolder");

        // Views are looked up again on every bind because the holder may differ between binds.
        statusIcon = (ImageView) holder.findViewById(R.id.scan_complete_ig);
        animLayout = (ViewGroup) holder.findViewById(R.id.item_anim_layout);
        infoLayout = (ViewGroup) holder.findViewById(R.id.item_info_layout);
        categoryText = (TextView) holder.findViewById(R.id.tv_category);
        categoryHintText = (TextView) holder.findViewById(R.id.tv_category_hint);
        percentNumberText = (TextView) holder.findViewById(R.id.tv_percent_number);
        itemText = (TextView) holder.findViewById(R.id.tv_item);
        percentText = (TextView) holder.findViewById(R.id.tv_percent);

        /*
         * The preference's layout inflated means we can start display scan information freely;
         */
        if (scanCallback != null && !initialized) {
            // Set before the callback so the initial text and onComplete happen once per instance,
            // even if the layout is bound again.
            initialized = true;
            showItemName(context.getResources().getString(R.string.security_category_system));
            showPercent(0);
            // notification to start scan the preference relative model.
            scanCallback.onComplete();
        }
    }

    /**
     * Called to show scanning details.
     * <p>
     * Include progress and the item name.
     * </p>
     *
     * @param categoryName the category name
     * @param progress     the relation percent of a scan category
     */
    public void showScanning(String categoryName, int progress) {
        // Made visible on every update so progress shows even if these views were hidden earlier.
        itemText.setVisibility(View.VISIBLE);
        percentNumberText.setVisibility(View.VISIBLE);
        percentText.setVisibility(View.VISIBLE);

        showItemName(categoryName);
        showPercent(progress);
        // The percent sign comes from the locale's symbols, not a fixed character, so it follows
        // the default locale.
        final String unit = new DecimalFormatSymbols(Locale.getDefault()).getPercent()
                + "";
        percentText.setText(unit);
    }

    /**
     * Notified when the preference's layout is first bound.
     */
    public interface ScanCallback {
        void onComplete();
    }
}
