/*
 * Shows an accessibility risk card made of a description line and one row view per risk label,
 * where each row comes from a factory that the caller supplies to turn a label string into a View.
 * The constructor inflates the layout, looks up its child views, fills the description from the
 * scan result's detail text, hides the action button and then calls refresh. refresh sets the
 * final state from the item's risk labels. While the view is attached it is registered as a risk
 * listener on its SecurityItem, so each risk change reruns refresh, and detaching unregisters it.
 */
package app.risk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import accessibility.risk.AccessibilitySecureItem;
import color.ColorUtil;
import com.coui.appcompat.button.COUIButton;
import com.oplus.securepay.scan.RiskFixState;
import com.oplus.securepay.util.SecurePayLog;
import kotlin.jvm.internal.DefaultConstructorMarker;
import app.securepay.main.ColorIds2;
import app.securepay.main.LayoutIds;
import app.securepay.main.ViewIds;
import app.security.SecurityItem;
import kotlin.jvm.functions.Function1;

import java.util.List;

/**
 * 对应辅助功能风控项
 */
public final class AccessibilityRiskItemLayout extends RelativeLayout implements SecurityItem.RiskListener {
    public static final Companion Companion = new Companion(null);
    private TextView descriptionView;
    private COUIButton actionButton;
    private LinearLayout appListContainer;
    private SecurityItem securityItem;
    /**
     * Stays null when the constructor receives a null factory; refresh then adds no rows, so the
     * list stays empty even when labels exist.
     */
    private Function1<String, View> itemViewFactory = null;

    public AccessibilityRiskItemLayout(Context context, SecurityItem securityItem2, Function1<String, View> itemViewFactory2) {
        super(context);
        this.securityItem = securityItem2;
        if (itemViewFactory2 != null) {
            this.itemViewFactory = itemViewFactory2;
        }

        // Inflating with this view as the root attaches the layout's children directly to it, so
        // the findViewById lookups below search that inflated tree.
        LayoutInflater.from(context).inflate(LayoutIds.accessibilityRiskItem, this);
        this.actionButton = (COUIButton) findViewById(ViewIds.actionButton);
        this.descriptionView = (TextView) findViewById(ViewIds.descriptionText);
        this.appListContainer = (LinearLayout) findViewById(ViewIds.appList);

        // This visibility is only provisional: the refresh call at the end of the constructor
        // hides the description again whenever there are no risk labels.
        if (TextUtils.isEmpty(securityItem2.getScanResult().getDetailText())) {
            TextView textView = this.descriptionView;
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        } else {
            TextView textView2 = this.descriptionView;
            if (textView2 != null) {
                textView2.setVisibility(View.VISIBLE);
            }
            TextView textView3 = this.descriptionView;
            if (textView3 != null) {
                textView3.setText(this.securityItem.getScanResult().getDetailText());
            }
        }

        // The button stays hidden on this card; nothing in this class makes it visible or gives it
        // a click listener.
        View view = this.actionButton;
        if (view != null) {
            view.setVisibility(View.GONE);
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
     * Rebuilds the card from the current risk labels. Only an AccessibilitySecureItem supplies
     * labels, and any other item type is handled like an empty list, which clears the rows and
     * hides the description. Otherwise the description is set, shown and tinted with the risk
     * color, and the row list is rebuilt from scratch with one factory view per label in list
     * order, so labels [a, b] give two rows.
     */
    public final void refresh() {
        List<String> riskLabels;
        SecurityItem securityItem2 = this.securityItem;
        AccessibilitySecureItem accessibilityGuardItem = securityItem2 instanceof AccessibilitySecureItem ? (AccessibilitySecureItem) securityItem2 : null;
        if (accessibilityGuardItem != null) {
            riskLabels = accessibilityGuardItem.getRiskLabels();
        } else {
            riskLabels = null;
        }
        if (riskLabels == null || riskLabels.isEmpty()) {
            LinearLayout linearLayout = this.appListContainer;
            if (linearLayout != null) {
                linearLayout.removeAllViews();
            }
            TextView description = this.descriptionView;
            if (description != null) {
                description.setVisibility(View.GONE);
            }
            return;
        }
        TextView description2 = this.descriptionView;
        if (description2 != null) {
            description2.setText(this.securityItem.getScanResult().getDetailText());
        }
        TextView description3 = this.descriptionView;
        if (description3 != null) {
            description3.setVisibility(View.VISIBLE);
        }
        TextView description4 = this.descriptionView;
        if (description4 != null) {
            description4.setTextColor(ColorUtil.getColor(getContext(), ColorIds2.riskTextColor));
        }
        LinearLayout linearLayout2 = this.appListContainer;
        if (linearLayout2 != null) {
            linearLayout2.removeAllViews();
            for (String str : riskLabels) {
                if (itemViewFactory != null) {
                    linearLayout2.addView(itemViewFactory.invoke(str));
                }

            }
        }
    }

    @Override
    public void onRiskChanged(Object scanParam, RiskFixState state) {
        refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SecurePayLog.debugTagged("AccessibilityRiskItemLayout", "onAttachedToWindow, mSecurityItem = " + this.securityItem.getName());
        // Registering here and removing in onDetachedFromWindow ties the listener to the window
        // lifetime, so a detached card is no longer refreshed by its item.
        this.securityItem.addRiskListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SecurePayLog.debugTagged("AccessibilityRiskItemLayout", "onDetachedFromWindow, mSecurityItem = " + this.securityItem.getName());
        this.securityItem.removeRiskListener(this);
    }
}
