/*
 * Drives a security-scan card. The first bind looks up the score, status, progress and message
 * views and, if a ScanListener is set, starts the scan exactly once: it shows the scanning message
 * and a zero count, then calls onScanStart. While the scan runs, the caller pushes progress
 * through updatePercent and messages through showMessage. At the end it calls updateResult, which
 * picks the safe or risky wording and the score color from the risk count. The view fields are
 * filled only by onBindViewHolder, so the update methods need the row to have been bound first.
 */
package com.oplus.securepay.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.coui.appcompat.preference.COUIPreference;
import com.oplus.securepay.util.SecurePayLog;

import app.securepay.main.ColorIds2;
import app.securepay.main.PluralIds;
import app.securepay.main.ResourceIds;
import app.securepay.main.ViewIds;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

public abstract class AbsSecurityScanPreference extends COUIPreference {
    private static final String TAG = "AbsSecurityScanPreference";
    protected TextView scoreText;    // 扫描得分展示
    protected TextView statusText;   // 扫描状态
    private TextView messageView;    // 扫描消息

    protected ViewGroup scanLayout;  // 扫描进度展示Layout
    private TextView countView;     // 扫描进度数字
    private TextView percentView;   // 扫描进度
    protected ViewGroup detailLayout; // 扫描详情Layout
    protected Context context;
    /**
     * Set on the first bind that finds a listener, so rebinding the row never restarts the scan.
     */
    protected boolean scanStarted = false;
    private ScanListener scanListener;
    protected ImageView iconView; // 扫描图案

    public AbsSecurityScanPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        SecurePayLog.debugTagged(TAG, "AbsSecurityScanPreference onCreate");
        this.context = context;
    }

    public void setScanListener(ScanListener scanListener) {
        this.scanListener = scanListener;
    }

    public void updateResult(int riskCount, boolean needFix, boolean countInvalidItems, boolean countFixedItems, String... fixedItems) {
        final Resources res = context.getResources();
        // With both flags set, one risk is left out of the count: riskCount 1 becomes 0 and shows
        // the safe status and the risk-free score text.
        if (countInvalidItems && countFixedItems) {
            final int count = riskCount - 1;
            scoreText.setText(buildStatusText(count));
            statusText.setText((count == 0) ? res.getString(ResourceIds.scanResultSafe) : res.getString(ResourceIds.scanResultRisky));
        } else {
            scoreText.setText(buildStatusText(riskCount));
            statusText.setText((riskCount == 0) ? res.getString(ResourceIds.scanResultSafe) : res.getString(ResourceIds.scanResultRisky));
        }
    }

    public void showMessage(final String message) {
        messageView.setVisibility(View.VISIBLE);
        setMessageText(message);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        SecurePayLog.debugTagged(TAG, "AbsSecurityScanPreference onBindViewHolder");
        iconView = (ImageView) holder.findViewById(ViewIds.scanIcon);
        scanLayout = (ViewGroup) holder.findViewById(ViewIds.scanLayout);
        detailLayout = (ViewGroup) holder.findViewById(ViewIds.detailLayout);

        scoreText = (TextView) holder.findViewById(ViewIds.scoreText);
        statusText = (TextView) holder.findViewById(ViewIds.scanStatus);
        countView = (TextView) holder.findViewById(ViewIds.countText);
        messageView = (TextView) holder.findViewById(ViewIds.messageText);
        percentView = (TextView) holder.findViewById(ViewIds.percentText);
        // Binds that happen before setScanListener do not use up the single start.
        if (scanListener != null && !scanStarted) {
            scanStarted = true;
            setMessageText(context.getResources().getString(ResourceIds.scanning));
            countView.setText(String.format(Locale.getDefault(), "%1$d", 0));
            scanListener.onScanStart();
        }
    }

    public void updatePercent(String originalMessage, int percent) {
        // The percent sign comes from the default locale's symbols, and the number is formatted
        // with the same locale, so digits and sign match the user's language.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
        char percentSign = symbols.getPercent();
        String result = "" + percentSign;

        countView.setText(String.format(Locale.getDefault(), "%1$d", percent));
        percentView.setText(result);
        setMessageText(originalMessage);
    }

    private void setMessageText(String originalMessage) {
        // Every message, including the initial scanning text, gets a trailing ellipsis.
        final String message = originalMessage + "...";
        messageView.setText(message);
    }

    private CharSequence buildStatusText(int riskCount) {
        final Resources res = context.getResources();
        int textColorId;
        if (riskCount == 0) {
            textColorId = ColorIds2.safe;
            // The score color is set here as a side effect, so every call also recolors scoreText.
            scoreText.setTextColor(res.getColor(textColorId, null));
            return res.getString(ResourceIds.riskFree);
        } else {
            textColorId = ColorIds2.riskColor;
            scoreText.setTextColor(res.getColor(textColorId, null));
            // The plural form is chosen by riskCount, which is also the first format argument,
            // followed by a fixed string. The result is parsed as legacy HTML so that markup in
            // the resource string takes effect.
            String countText = res.getQuantityString(PluralIds.scanRiskCount, riskCount, riskCount, "#E32E27");
            return Html.fromHtml(countText, Html.FROM_HTML_MODE_LEGACY);
        }
    }

    /**
     * Called once, when the first bind with a listener starts the scan.
     */
    public interface ScanListener {
        void onScanStart();
    }
}
