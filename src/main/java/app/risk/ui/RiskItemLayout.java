/*
 * Shows one security risk as a row with a title, a detail line, an action button backed by a
 * loading spinner, and an optional trust text. The constructor inflates the layout, reads the
 * item's stored fix state for its target and draws it; refreshRiskState maps a fix state onto
 * button and spinner, and refreshTrustState overrides that with a disabled trusted button while
 * trust is on. While attached, the row listens to its SecurityItem, and riskState keeps the last
 * applied state so trust-off and content refreshes can restore it.
 */
package app.risk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.securepay.main.AppStatus;
import app.securepay.main.ColorIds2;
import app.securepay.main.LayoutIds;
import app.securepay.main.ResourceIds;
import app.securepay.main.ViewIds;
import app.security.SecurityItem;

import com.coui.appcompat.button.COUIButton;
import com.coui.appcompat.progressbar.COUILoadingView;
import com.oplus.securepay.scan.RiskFixState;
import com.oplus.securepay.scan.ScanItemBase;
import com.oplus.securepay.util.SecurePayLog;

import kotlin.jvm.internal.Intrinsics;

import event.EventParams;
import event.EventReporter;

import color.ColorUtil;

import wlan.security.WlanEncryptionSecurityItem;

/**
 * 用于展示安全风险UI的view
 */
public final class RiskItemLayout extends RelativeLayout implements SecurityItem.RiskListener,
        SecurityItem.TrustListener {
    private static final String TAG = "RiskItemLayout";
    private final String itemType;
    private final SecurityItem securityItem;
    /**
     * Object this row stands for within its SecurityItem; passed to getRiskState, updateRiskState
     * and onScanResult, and matched in onRiskChanged.
     */
    private final Object target;
    private final boolean removeBottomMargin;
    /**
     * View fields stay null when the inflated layout has no view with that id, which is why every
     * use checks them first.
     */
    private COUIButton actionButton;
    private TextView titleText;
    private TextView detailText;
    private COUILoadingView loadingView;
    private TextView trustedText;
    /**
     * Last state passed to refreshRiskState; the constructor replaces this default with the item's
     * stored state for target.
     */
    private RiskFixState riskState = RiskFixState.UNTREATED;

    public RiskItemLayout(final Context context, final String itemType, final SecurityItem item, final Object target,
                          final boolean removeBottomMargin) {
        super(context);
        this.itemType = itemType;
        this.securityItem = item;
        this.target = target;
        this.removeBottomMargin = removeBottomMargin;
        LayoutInflater.from(context).inflate(LayoutIds.riskItemLayout, this);
        this.riskState = securityItem.getRiskState(target);
        this.actionButton = this.findViewById(ViewIds.actionButton);
        this.titleText = this.findViewById(ViewIds.titleText);
        this.detailText = this.findViewById(ViewIds.detailText);
        this.loadingView = this.findViewById(ViewIds.loadingView);
        this.trustedText = this.findViewById(ViewIds.trustedText);
        // The title view shows the scan result's detail text and is removed from layout (GONE)
        // when that text is null or empty; the detail view shows the title text.
        if (TextUtils.isEmpty(item.getScanResult().getDetailText())) {
            if (titleText != null) {
                titleText.setVisibility(View.GONE);
            }
        } else {
            if (titleText != null) {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(item.getScanResult().getDetailText());
            }
        }
        if (this.detailText != null) {
            this.detailText.setText(item.getScanResult().getTitleText());
        }
        if (actionButton != null) {
            ScanItemBase scanItem = item.getScanResult().getScanItem();
            if (scanItem != null && scanItem.getSummary() != null) {
                actionButton.setText(scanItem.getSummary());
            }
            actionButton.setOnClickListener(v -> {
                // Only showable items enter FIXING, stored on the item and shown at once with the
                // spinner; the scan item's handler, called with this row's target and 1, and the
                // event report run on every click either way.
                if (securityItem.isShowable()) {
                    securityItem.updateRiskState(target, RiskFixState.FIXING);
                    //处理loading
                    refreshRiskState(RiskFixState.FIXING);
                }
                securityItem.getScanResult().getScanItem()
                        .onScanResult(RiskItemLayout.this.target, context, 1);
                //上报按钮
                EventReporter.report(context, "event_scan_risk",
                        EventParams.build(securityItem.getRiskLevel(), AppStatus.getState(), 0));
            });
        }
        // Runs before the trust block so that, when trust is already on, refreshTrustState has the
        // last word over button and spinner.
        refreshRiskState(riskState);
        if (item.isCloudFixable()) {
            WlanEncryptionSecurityItem wlanEncryptionSecurityItem = null;
            // Only a WlanEncryptionSecurityItem can toggle trust; for any other cloud-fixable item
            // the trust text shows but its click does nothing.
            if (item instanceof WlanEncryptionSecurityItem) {
                wlanEncryptionSecurityItem = (WlanEncryptionSecurityItem) item;
            }
            final WlanEncryptionSecurityItem finalWlanEncryptionSecurityItem = wlanEncryptionSecurityItem;
            if (this.trustedText != null) {
                this.trustedText.setVisibility(VISIBLE);
                this.trustedText.setOnClickListener(v -> {
                    if (finalWlanEncryptionSecurityItem != null) {
                        finalWlanEncryptionSecurityItem.toggleWlanTrust();
                    }
                });
                refreshTrustState(item.hasPendingFix());
            }
        } else {
            if (this.trustedText != null) {
                this.trustedText.setVisibility(INVISIBLE);
            }
        }
        if (removeBottomMargin) {
            View removedView = this.findViewById(ViewIds.bottomMarginView);
            ViewGroup.LayoutParams layoutParams =
                    removedView != null ? removedView.getLayoutParams() : null;
            // Zeroes the margin only when the params are RelativeLayout params; other param types,
            // or no such view, leave the margin as inflated.
            if (layoutParams instanceof LayoutParams) {
                LayoutParams params = (LayoutParams) layoutParams;
                params.bottomMargin = 0;
            }
        }
    }

    /**
     * With trust on, the button is disabled with the trusted label and the spinner hidden whatever
     * riskState is; with trust off only the trust text changes and riskState is reapplied, so a
     * FIXING row gets its spinner back.
     */
    private void refreshTrustState(boolean isStateOn) {
        SecurePayLog.debugTagged(TAG, "refreshTrustState, hasTrusted=" + this.securityItem.hasPendingFix() +
                " , isStateOn=" + isStateOn + ", mRiskState=" + this.riskState);
        if (isStateOn) {
            if (actionButton != null) {
                actionButton.setEnabled(false);
                actionButton.setText(actionButton.getContext().getString(ResourceIds.trustedButtonText));
            }
            if (this.loadingView != null) {
                this.loadingView.setVisibility(INVISIBLE);
            }
            if (this.trustedText != null) {
                this.trustedText.setText(this.getContext().getString(ResourceIds.trustOnText));
            }
            if (this.titleText != null) {
                this.titleText.setTextColor(ColorUtil.getColor(this.getContext(),
                        ColorIds2.trustedTitleColor));
            }
        } else {
            if (this.trustedText != null) {
                this.trustedText.setText(this.getContext().getString(ResourceIds.trustOffText));
            }
            this.refreshRiskState(this.riskState);
        }

    }

    /**
     * Trust callback from the SecurityItem, registered only for cloud-fixable items.
     */
    @Override
    public void onTrustChanged(boolean isStateOn) {
        refreshTrustState(isStateOn);
    }

    /**
     * A null target acts as a broadcast applied to every row; otherwise only the row whose target
     * equals the given one (null-safe equals) redraws, so with rows for A and B listening, an
     * event for B updates only B.
     */
    @Override
    public void onRiskChanged(final Object target, final RiskFixState state) {
        if (target == null || Intrinsics.areEqual(this.target, target)) {
            refreshRiskState(state);
        }
    }

    /**
     * Stores the state even when null, but null changes no view, and the check keeps the enum
     * switch from throwing on null. FIXING hides the button without disabling it; FIXED shows it
     * disabled with the scan item's title instead of its summary.
     */
    public void refreshRiskState(RiskFixState state) {
        SecurePayLog.debugTagged(TAG, "refreshRiskState, mRiskState = " + this.riskState + " , newState = " + state);
        this.riskState = state;
        if (state != null) {
            switch (state) {
                case UNTREATED:
                    if (null != loadingView) {
                        loadingView.setVisibility(INVISIBLE);
                    }
                    if (null != actionButton) {
                        actionButton.setVisibility(VISIBLE);
                        actionButton.setEnabled(true);
                        actionButton.setText(securityItem.getScanResult().getScanItem().getSummary());
                    }
                    break;
                case FIXING:
                    //处理loading
                    if (null != loadingView) {
                        loadingView.setVisibility(VISIBLE);
                    }
                    if (null != actionButton) {
                        actionButton.setVisibility(INVISIBLE);
                    }
                    break;
                case FIXED:
                    if (null != loadingView) {
                        loadingView.setVisibility(INVISIBLE);
                    }
                    if (null != actionButton) {
                        actionButton.setVisibility(VISIBLE);
                        actionButton.setEnabled(false);
                        actionButton.setText(securityItem.getScanResult().getScanItem().getTitle());
                    }
                    break;
            }
        }
    }

    /**
     * Enabled only with no pending fix and a state other than FIXED: a pending fix with UNTREATED
     * gives a disabled button with the trusted label, while no pending fix with FIXING gives an
     * enabled but still hidden button.
     */
    public void refreshButton() {
        if (actionButton != null) {
            actionButton.setEnabled(!securityItem.hasPendingFix() && riskState != RiskFixState.FIXED);
            if (securityItem.hasPendingFix()) {
                actionButton.setText(actionButton.getContext().getString(ResourceIds.trustedButtonText));
            }
        }
    }

    /**
     * Repeats the constructor's text binding against the current scan result, then reapplies
     * riskState; trust visuals are not redrawn.
     */
    public void refreshContent() {
        if (TextUtils.isEmpty(securityItem.getScanResult().getDetailText())) {
            if (titleText != null) {
                titleText.setVisibility(View.GONE);
            }
        } else {
            if (titleText != null) {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(securityItem.getScanResult().getDetailText());
            }
        }
        if (detailText != null) {
            detailText.setText(securityItem.getScanResult().getTitleText());
        }
        refreshRiskState(riskState);
    }

    /**
     * Registers before refreshButton so later item events are heard, and refreshButton syncs the
     * button with changes made while no listener was registered.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SecurePayLog.debugTagged(TAG, "onAttachedToWindow, mSecurityItem = " + this.securityItem.getName());
        this.securityItem.addRiskListener(this);
        if (this.securityItem.isCloudFixable()) {
            this.securityItem.addTrustListener(this);
        }
        refreshButton();
    }

    /**
     * Unregisters with the same cloud-fixable check used on attach, so a detached row stops
     * receiving callbacks from the item.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SecurePayLog.debugTagged(TAG, "onDetachedFromWindow, mSecurityItem = " + this.securityItem.getName());
        this.securityItem.removeRiskListener(this);
        if (this.securityItem.isCloudFixable()) {
            this.securityItem.removeTrustListener(this);
        }
    }

}
