/*
 * Shows the malicious-app risk card, where flagged apps are grouped. The item builds a list of
 * RiskList groups, each holding a title and a list of RiskApp entries, and each group becomes one
 * RiskAppGroupLayout under the card. The constructor reads the risk state, fills the description
 * and the button label from the scan result, wires the button to handleAction and calls refresh.
 * refresh switches between an empty state, which shows the caller's icon, and a risk state that
 * shows the virus count and rebuilds the groups. While attached, the card listens to its
 * SecurityItem and refreshes on each risk change.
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
import com.oplus.securepay.category.app.ScanResultCallback;
import com.oplus.securepay.scan.RiskFixState;
import com.oplus.securepay.util.SecurePayLog;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import app.securepay.main.LayoutIds;
import app.securepay.main.PluralIds;
import app.securepay.main.ViewIds;
import app.security.SecurityItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class MaliciousAppRiskItemLayout extends RelativeLayout implements SecurityItem.RiskListener {
    public static final Companion Companion = new Companion(null);
    /**
     * The constructor first fills this view with the scan result's detail text, and refresh then
     * replaces that text with the virus count.
     */
    private TextView countText;
    private COUIButton actionButton;
    private LinearLayout appListContainer;
    private SecurityItem securityItem;
    private Object scanParam;
    private RiskFixState scanStatus;
    private HashMap rowsByPackage;
    /**
     * External icon owned by the caller; it is visible only while there are no fix groups.
     */
    private ImageView iconView;

    public MaliciousAppRiskItemLayout(Context context, SecurityItem securityItem2, Object scanParam2, ImageView iconView2) {
        super(context);
        this.scanStatus = RiskFixState.UNTREATED;
        this.securityItem = securityItem2;
        this.scanParam = scanParam2;
        this.iconView = iconView2;
        this.rowsByPackage = new HashMap();
        LayoutInflater.from(context).inflate(LayoutIds.maliciousAppRiskItem, this);
        // Replaces the UNTREATED default with the item's state for this scan parameter;
        // onRiskChanged later passes this stored value on.
        this.scanStatus = securityItem2.getRiskState(scanParam2);
        this.actionButton = (COUIButton) findViewById(ViewIds.actionButton);
        this.countText = (TextView) findViewById(ViewIds.descriptionText);
        this.appListContainer = (LinearLayout) findViewById(ViewIds.appList);

        // refresh can override the visibility set here, because it hides this text when there are
        // no groups.
        if (TextUtils.isEmpty(securityItem2.getScanResult().getDetailText())) {
            TextView textView = this.countText;
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        } else {
            TextView textView2 = this.countText;
            if (textView2 != null) {
                textView2.setVisibility(View.VISIBLE);
            }
            TextView textView3 = this.countText;
            if (textView3 != null) {
                textView3.setText(securityItem.getScanResult().getDetailText());
            }
        }

        TextView view = this.actionButton;
        if (view != null) {
            view.setText(securityItem.getScanResult().getScanItem().getSummary());
        }
        View view2 = this.actionButton;
        if (view2 != null) {
            view2.setOnClickListener((v) -> handleAction(MaliciousAppRiskItemLayout.this, context, v));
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
     * Value holder for one flagged package. Equality and the hash use only packageName, so two
     * entries for the same package are equal, and hashCode requires a non-null name.
     */
    public static final class RiskApp {
        private final String packageName;

        public RiskApp(String packageName) {
            this.packageName = packageName;
        }

        public final String getPackageName() {
            return this.packageName;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof RiskApp)) {
                return false;
            }
            return Intrinsics.areEqual(this.packageName, ((RiskApp) obj).packageName);
        }

        @Override
        public int hashCode() {
            return this.packageName.hashCode();
        }

        @Override
        public String toString() {
            return "RiskAPP(packageName=" + this.packageName + ")";
        }
    }

    /**
     * One titled group of apps as returned by buildFixGroups. appList is expected to hold RiskApp
     * elements because RiskAppGroupLayout casts them. Equality compares title and list, and the
     * hash is title.hashCode() * 31 + appList.hashCode().
     */
    public static final class RiskList {
        private final String title;
        private final List appList;

        public RiskList(String title, List appList) {
            this.title = title;
            this.appList = appList;
        }

        public final List getAppList() {
            return this.appList;
        }

        public final String getTitle() {
            return this.title;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof RiskList)) {
                return false;
            }
            RiskList other = (RiskList) obj;
            return Intrinsics.areEqual(this.title, other.title) && Intrinsics.areEqual(this.appList, other.appList);
        }

        @Override
        public int hashCode() {
            int result = this.title.hashCode();
            return (result * 31) + this.appList.hashCode();
        }

        @Override
        public String toString() {
            return "RiskList(title=" + this.title + ", appList=" + this.appList + ")";
        }
    }

    /**
     * A malicious-app item opens its virus view with the button's context, or with null if the
     * button is missing. Any other item type gets dispatchFix with a null first argument, the
     * given context and the value 1.
     */
    private static final void handleAction(MaliciousAppRiskItemLayout layout, Context context, View view) {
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
     * A null count, which occurs when the item is not a MaliciousAppItem, yields an empty string.
     * Otherwise the countOne plural resource is formatted with count as both the quantity and the
     * argument, so 4 selects the resource's form for 4 and substitutes 4.
     */
    private final String formatCount(Integer count) {
        if (count == null) return "";
        int pluralId = PluralIds.countOne;
        String quantityString = getResources().getQuantityString(pluralId, count, count);
        Intrinsics.checkNotNullExpressionValue(quantityString, "getQuantityString(...)");
        return quantityString;
    }

    /**
     * The card depends on buildFixGroups of a MaliciousAppItem; for any other item type the group
     * list is null and the empty state is shown.
     */
    private final void refresh() {
        SecurityItem securityItem2 = this.securityItem;
        MaliciousAppItem maliciousAppItem = (MaliciousAppItem) (securityItem2 instanceof MaliciousAppItem ? securityItem2 : null);
        List maliciousRisks = maliciousAppItem != null ? maliciousAppItem.buildFixGroups(getContext()) : null;
        if (maliciousRisks == null || maliciousRisks.isEmpty()) {
            ImageView imageView = this.iconView;
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
            }
            View view = this.actionButton;
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            TextView textView = this.countText;
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
            LinearLayout linearLayout = this.appListContainer;
            if (linearLayout != null) {
                linearLayout.removeAllViews();
                return;
            }
            return;
        }

        ImageView imageView2 = this.iconView;
        if (imageView2 != null) {
            imageView2.setVisibility(View.GONE);
        }
        View view2 = this.actionButton;
        if (view2 != null) {
            view2.setVisibility(View.VISIBLE);
        }
        TextView textView2 = this.countText;
        if (textView2 != null) {
            // The number shown is getVirusCount, not the number of groups, so three viruses spread
            // over two groups display 3.
            textView2.setText(formatCount(maliciousAppItem != null ? Integer.valueOf(maliciousAppItem.getVirusCount()) : null));
        }
        TextView textView3 = this.countText;
        if (textView3 != null) {
            textView3.setVisibility(View.VISIBLE);
        }
        LinearLayout linearLayout2 = this.appListContainer;
        if (linearLayout2 != null) {
            linearLayout2.removeAllViews();
            // Each element is cast to RiskList, so buildFixGroups must return only RiskList
            // objects or this loop throws ClassCastException.
            Iterable groups = maliciousRisks;
            int index = 0;
            Iterator<Object> it = groups.iterator();
            while (it.hasNext()) {
                Object element = it.next();
                int currentIndex = index;
                int nextIndex = index + 1;
                // The running index serves only as an overflow guard: if it wrapped negative past
                // Integer.MAX_VALUE groups, throwIndexOverflow would stop the loop.
                if (currentIndex < 0) {
                    CollectionsKt.throwIndexOverflow();
                }
                RiskList item = (RiskList) element;
                // Each group view receives the app list as it is and creates one icon per RiskApp,
                // in list order.
                RiskAppGroupLayout riskAppGroupLayout = new RiskAppGroupLayout(linearLayout2.getContext(), item.getTitle(), item.getAppList());
                linearLayout2.addView(riskAppGroupLayout);
                index = nextIndex;
            }
        }
    }

    @Override
    public void onRiskChanged(Object scanParam2, RiskFixState state) {
        // If a row is registered under this scan parameter, it receives the state stored by the
        // constructor; the card is then rebuilt in every case.
        ScanResultCallback mapItem = (ScanResultCallback) this.rowsByPackage.get(scanParam2);
        if (mapItem != null) {
            mapItem.onResult(this.scanStatus);
        }
        refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SecurePayLog.debugTagged("MaliciousAppRiskItemLayout", "onAttachedToWindow, mSecurityItem = " + this.securityItem.getName());
        // The listener is registered only while the card is attached, matching removeRiskListener
        // in onDetachedFromWindow.
        this.securityItem.addRiskListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SecurePayLog.debugTagged("MaliciousAppRiskItemLayout", "onDetachedFromWindow, mSecurityItem = " + this.securityItem.getName());
        this.securityItem.removeRiskListener(this);
    }
}
