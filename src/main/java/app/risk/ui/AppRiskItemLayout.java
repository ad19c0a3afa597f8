/*
 * Renders a card that lists risky apps for either a malicious-app item or a privacy-risk card,
 * with a count line, a title, an action button and one row per package. The constructor reads the
 * item's risk state for the given scan parameter, fills the texts from the scan result, wires the
 * button to handleAction and calls refresh. refresh picks the package list according to the item
 * type. It then switches the card between an empty state, which shows the external icon and clears
 * the list, and a risk state with rows. rowsByPackage maps each package name to its row, so
 * onRiskChanged can pass a result to that row before refreshing while the card is attached as the
 * item's risk listener.
 */
package app.risk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coui.appcompat.button.COUIButton;
import com.oplus.securepay.category.app.MaliciousAppItem;
import com.oplus.securepay.category.app.RiskAppInfo;
import com.oplus.securepay.category.app.ScanResultCallback;
import com.oplus.securepay.scan.RiskFixState;
import com.oplus.securepay.util.SecurePayLog;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import app.securepay.main.LayoutIds;
import app.securepay.main.PluralIds;
import app.securepay.main.ViewIds;
import privacy.risk.PrivacyRiskCard;
import app.security.SecurityItem;

import java.util.HashMap;
import java.util.List;

public final class AppRiskItemLayout extends RelativeLayout implements SecurityItem.RiskListener {
    public static final Companion Companion = new Companion(null);
    private TextView riskText;
    private TextView statusText;
    private COUIButton actionButton;
    private LinearLayout appListContainer;
    private SecurityItem securityItem;
    private Object scanParam;
    /**
     * Read once in the constructor from getRiskState(scanParam); onRiskChanged passes this stored
     * value to the matching row.
     */
    private RiskFixState scanStatus;
    /**
     * Keys are the package name strings from refresh, and values are AppRiskRowView instances,
     * which onRiskChanged reads back as ScanResultCallback.
     */
    private HashMap rowsByPackage;
    private int listType; // 0: malicious, 1: privacy
    /**
     * Supplied by the caller and not part of the inflated layout; refresh shows it only in the
     * empty state and hides it when risks exist.
     */
    private ImageView iconView;

    public AppRiskItemLayout(Context context, SecurityItem securityItem2, Object scanParam2, ImageView iconView2) {
        super(context);
        this.scanStatus = RiskFixState.UNTREATED;
        this.securityItem = securityItem2;
        this.scanParam = scanParam2;
        this.iconView = iconView2;
        this.rowsByPackage = new HashMap(); // packageName -> RiskAppRowView

        LayoutInflater.from(context).inflate(LayoutIds.appRiskItem, this);

        // Replaces the UNTREATED default with the item's state for this scan parameter.
        this.scanStatus = securityItem2.getRiskState(scanParam2);
        this.actionButton = (COUIButton) findViewById(ViewIds.actionButton);
        this.riskText = (TextView) findViewById(ViewIds.descriptionText);
        this.statusText = (TextView) findViewById(ViewIds.titleText);
        this.appListContainer = (LinearLayout) findViewById(ViewIds.appList);

        if (TextUtils.isEmpty(securityItem2.getScanResult().getDetailText())) {
            TextView textView = this.riskText;
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        } else {
            TextView textView2 = this.riskText;
            if (textView2 != null) {
                textView2.setVisibility(View.VISIBLE);
            }
            TextView textView3 = this.riskText;
            if (textView3 != null) {
                textView3.setText(securityItem.getScanResult().getDetailText());
            }
        }
        TextView textView4 = this.statusText;
        if (textView4 != null) {
            textView4.setText(securityItem.getScanResult().getTitleText());
        }
        // The button label comes from the scan item's summary, while handleAction decides what a
        // click does according to the item type.
        TextView view = this.actionButton;
        if (view != null) {
            view.setText(securityItem.getScanResult().getScanItem().getSummary());
        }
        View view2 = this.actionButton;
        if (view2 != null) {
            view2.setOnClickListener((v) -> handleAction(AppRiskItemLayout.this, context, v));
        }
        refresh();
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    /**
     * A malicious-app item opens its virus view with the button's context, or with null if the
     * button was not found. Every other item type receives dispatchFix with a null first argument,
     * the given context and the value 1.
     */
    private static final void handleAction(AppRiskItemLayout layout, Context context, View view) {
        SecurityItem securityItem2 = layout.securityItem;
        if (securityItem2 instanceof MaliciousAppItem) {
            MaliciousAppItem maliciousAppItem = (MaliciousAppItem) (securityItem2 instanceof MaliciousAppItem ? securityItem2 : null);
            if (maliciousAppItem != null) {
                View button = layout.actionButton;
                maliciousAppItem.launchVirusView(button != null ? button.getContext() : null);
                return;
            }
            return;
        }
        securityItem2.dispatchFix(null, context, 1);
    }

    /**
     * Chooses the plural resource from the listType set by the latest refresh: privacy lists use
     * countOne and everything else uses countOther. n is both the quantity that picks the plural
     * form and the format argument, so for 3 apps the chosen form is formatted with 3.
     */
    private final String formatCount(int n) {
        int pluralId = this.listType == 1 ? PluralIds.countOne : PluralIds.countOther;
        String quantityString = getResources().getQuantityString(pluralId, n, n);
        Intrinsics.checkNotNullExpressionValue(quantityString, "getQuantityString(...)");
        return quantityString;
    }

    /**
     * The package list comes from getFixablePackageNames for a malicious-app item or from getRisks
     * for a privacy card. Any other type yields null and falls into the empty branch without
     * changing listType.
     */
    private final void refresh() {
        List apps;
        SecurityItem securityItem2 = this.securityItem;
        if (securityItem2 instanceof MaliciousAppItem) {
            MaliciousAppItem maliciousAppItem = (MaliciousAppItem) (securityItem2 instanceof MaliciousAppItem ? securityItem2 : null);
            apps = maliciousAppItem != null ? maliciousAppItem.getFixablePackageNames() : null;
            this.listType = 0;
        } else if (securityItem2 instanceof PrivacyRiskCard) {
            PrivacyRiskCard privacyRiskCard = (PrivacyRiskCard) (securityItem2 instanceof PrivacyRiskCard ? securityItem2 : null);
            apps = privacyRiskCard != null ? privacyRiskCard.getRisks() : null;
            this.listType = 1;
        } else {
            apps = null;
        }
        // Empty state: the title switches to the scan result's action text, and the count line and
        // button are hidden.
        if (apps == null || apps.isEmpty()) {
            ImageView imageView = this.iconView;
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
            }
            View view = this.actionButton;
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            TextView textView = this.riskText;
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
            TextView textView2 = this.statusText;
            if (textView2 != null) {
                textView2.setText(this.securityItem.getScanResult().getActionText());
            }
            LinearLayout linearLayout = this.appListContainer;
            if (linearLayout != null) {
                linearLayout.removeAllViews();
                return;
            }
            return;
        }

        // Risk state: the count line shows formatCount of the list size, so two packages give the
        // plural string for 2, and the title goes back to the title text.
        ImageView imageView2 = this.iconView;
        if (imageView2 != null) {
            imageView2.setVisibility(View.GONE);
        }
        View view2 = this.actionButton;
        if (view2 != null) {
            view2.setVisibility(View.VISIBLE);
        }
        TextView textView3 = this.riskText;
        if (textView3 != null) {
            textView3.setText(formatCount(apps.size()));
        }
        TextView textView4 = this.riskText;
        if (textView4 != null) {
            textView4.setVisibility(View.VISIBLE);
        }
        TextView textView5 = this.statusText;
        if (textView5 != null) {
            textView5.setText(this.securityItem.getScanResult().getTitleText());
        }
        TextView textView6 = this.statusText;
        if (textView6 != null) {
            textView6.setVisibility(View.VISIBLE);
        }
        LinearLayout linearLayout2 = this.appListContainer;
        if (linearLayout2 != null) {
            // Rows are rebuilt on every refresh. Each entry is cast to String and wrapped in a
            // RiskAppInfo with both flags false, and the map entry for that package is overwritten
            // by the new row.
            linearLayout2.removeAllViews();
            for (Object item : apps) {
                RiskAppInfo riskAppInfo = new RiskAppInfo((String) item, false, false);
                LinearLayout container = linearLayout2;
                AppRiskRowView appRiskRowView = new AppRiskRowView(container.getContext(), riskAppInfo);
                container.addView(appRiskRowView);
                this.rowsByPackage.put(item, appRiskRowView);
            }
        }
    }

    @Override
    public void onRiskChanged(Object scanParam2, RiskFixState state) {
        // Looks up the row by the callback's scan parameter, so only a parameter equal to a
        // package name reaches a row; the card is refreshed in every case.
        ScanResultCallback mapItem = (ScanResultCallback) this.rowsByPackage.get(scanParam2);
        if (mapItem != null) {
            mapItem.onResult(this.scanStatus);
        }
        refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SecurePayLog.debugTagged("AppRiskItemLayout", "onAttachedToWindow, mSecurityItem = " + this.securityItem.getName());
        // The listener is registered only while the card is attached, matching removeRiskListener
        // in onDetachedFromWindow.
        this.securityItem.addRiskListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SecurePayLog.debugTagged("AppRiskItemLayout", "onDetachedFromWindow, mSecurityItem = " + this.securityItem.getName());
        this.securityItem.removeRiskListener(this);
    }
}
