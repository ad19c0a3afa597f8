/*
 * Security item that gathers privacy risk packages from MibeDexHelp into a deduplicated list and
 * exposes them through a scan task and a confirmation dialog. scanItem builds the list on the
 * first refresh, sleeps for the item's duration and reports a scan event. On later refreshes it
 * replaces the list and scan task only when the package set changed. When the task's ItemScanner
 * gets a result, it shows the dialog if it was given a context and otherwise calls
 * startMainActivity, then reports an event in both cases. Confirming the dialog adds the current
 * risk packages to app control and notifies the category's scan manager.
 */
package privacy.risk;

import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.oplus.securepay.scan.MibeDexHelp;
import com.oplus.securepay.scan.ScanItemBase;
import com.oplus.securepay.scan.ScanTypeBase;
import com.oplus.securepay.secondaryhome.SecondaryHomeRiskDialog;

import com.coui.appcompat.dialog.COUIAlertDialogBuilder;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.resources.Strings;
import app.securepay.main.PluralIds;
import app.securepay.main.ResourceIds;
import app.securepay.main.RiskDialogWrapper;

import app.security.SecurityCategory;
import app.security.SecurityItem;
import app.security.SecurityScanManager;

import event.EventParams;
import event.EventReporter;

import java.util.AbstractCollection;
import java.util.HashSet;
import java.util.List;

public final class PrivacyRiskCard extends SecurityItem {
    public static final Companion Companion = new Companion(null);
    /**
     * False after the first refresh; on each later refresh, true only when that refresh found a
     * different package set.
     */
    private boolean changed;
    /**
     * Starts empty and is replaced as a whole by scanItem; its size drives every plural text on
     * this card.
     */
    private List risks = CollectionsKt.emptyList();

    /**
     * Static bridge that lets ItemScanner open the private dialog on its enclosing card.
     */
    public static final void showRiskDialogFor(PrivacyRiskCard card, Context context) {
        card.showRiskDialog(context);
    }

    /**
     * Calls startMainActivity; reached from the fix action and from ItemScanner when no context is
     * given.
     */
    public static final void refreshRisks(PrivacyRiskCard card) {
        card.startMainActivity();
    }

    public PrivacyRiskCard(Context context, SecurityCategory securityCategory) {
        super(context, securityCategory);
    }

    /**
     * 扫描
     */
    public final class ScanTask extends ScanTypeBase {
        /**
         * scanItem passes whether the risk list is empty as z and an empty string as obj.
         */
        public ScanTask(Context context, SecurityItem securityItem, boolean z, Object obj) {
            super(context, securityItem, z, obj);
        }

        @Override
        protected ScanItemBase createScanItem(SecurityItem securityItem) {
            Intrinsics.checkNotNullParameter(securityItem, "securityItem");
            PrivacyRiskCard privacyRiskCard = PrivacyRiskCard.this;
            Context context = this.context;
            Intrinsics.checkNotNullExpressionValue(context, "context");
            // The scanner is bound to this enclosing card, so its results act on this card's risk
            // list.
            return privacyRiskCard.new ItemScanner(context, securityItem);
        }

        @Override
        public String getTitleText() {
            // The count is both the plural selector and the format argument: with 1 risk English
            // picks the "one" form, with 2 the "other" form, and the number is filled in.
            String quantityString = this.context.getResources().getQuantityString(PluralIds.pluralTitle, PrivacyRiskCard.this.getRisks().size(), Integer.valueOf(PrivacyRiskCard.this.getRisks().size()));
            Intrinsics.checkNotNullExpressionValue(quantityString, "getQuantityString(...)");
            return quantityString;
        }

        @Override
        public String getDetailText() {
            // Like the title, the count is read from the card's list at call time, not when the
            // task was built.
            String quantityString = this.context.getResources().getQuantityString(PluralIds.pluralDetail, PrivacyRiskCard.this.getRisks().size(), Integer.valueOf(PrivacyRiskCard.this.getRisks().size()));
            Intrinsics.checkNotNullExpressionValue(quantityString, "getQuantityString(...)");
            return quantityString;
        }

        @Override
        public String getActionText() {
            String string = this.context.getResources().getString(ResourceIds.scanActionLabel);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            return string;
        }
    }

    @Override
    public RiskDialogWrapper createAction() {
        // Detail text is the fix label and action text is the exit label; they pair with the fix
        // and exit actions passed alongside.
        String titleText = getTitleText();
        String riskCountText = getRiskCountText();
        String detailText = getDetailText();
        RiskDialogWrapper riskDialog =
                new RiskDialogWrapper(this.context, titleText, riskCountText, detailText, createFixAction(), getActionText(),
                        createExitAction(), getRiskLevel());
        // The built wrapper is stored in action as well as returned.
        this.action = riskDialog;
        return riskDialog;
    }

    @Override
    public int getRiskLevel() {
        // Fixed level, also sent as the type parameter in ItemScanner's report event.
        return 3;
    }

    public void onResume() {
    }

    public final List getRisks() {
        return this.risks;
    }

    public void onPause() {
    }

    @Override
    public int getPriority() {
        return 301;
    }

    @Override
    public boolean isNordeVia() {
        return true;
    }

    @Override
    public boolean isShowable() {
        return false;
    }

    /**
     * refresh : 刷新卡片，并创建ScanTask。
     */
    @Override
    public void scanItem() {
        // The first refresh builds the baseline and reports; later ones rebuild the scan task only
        // when the set of risk packages differs.
        ScanTypeBase scanResult = getScanResult();
        boolean z = false;
        // No scan result yet means this is the first refresh, which sets the baseline.
        if (scanResult == null) {
            this.risks = collectRiskItems();
            this.changed = false;
            // The empty flag is true when neither source had packages, for example two empty
            // sources give an empty list and true.
            ScanTypeBase scanTask = new ScanTask(this.context, this, this.risks.isEmpty(), "");
            setScanResult(scanTask);
            // Blocks the calling thread for the item's duration in milliseconds before the event
            // is reported.
            SystemClock.sleep(getDuration());
            // Reporting happens only in this first-refresh branch.
            reportScanEvent();
            return;
        }
        // Order does not matter here: lists holding b then a and a then b compare equal as sets.
        List listCollectRiskItems = collectRiskItems();
        // Packages are compared as sets, so one package swapped for another counts as a change.
        if (!new HashSet(this.risks).equals(new HashSet(listCollectRiskItems))) {
            z = true;
        }
        // Written even when false, so it reflects only the latest comparison.
        this.changed = z;
        if (z) {
            // When the set is unchanged, the old list and the old scan task both stay in place.
            this.risks = listCollectRiskItems;
            ScanTypeBase scanTask2 = new ScanTask(this.context, this, this.risks.isEmpty(), "");
            setScanResult(scanTask2);
        }
    }

    @Override
    public String getName() {
        String simpleName = PrivacyRiskCard.class.getSimpleName();
        Intrinsics.checkNotNullExpressionValue(simpleName, "getSimpleName(...)");
        return simpleName;
    }

    @Override
    public SecondaryHomeRiskDialog createDialog(Context context) {
        return null;
    }

    @Override
    public String getKey() {
        return "shield";
    }

    private final RiskDialogWrapper.RiskAction createExitAction() {
        // The package-private ExitAppAction constructor is reachable because both classes share a
        // package.
        return new ExitAppAction(RiskDialogWrapper.RiskChoice.EXIT_APP);
    }

    private final RiskDialogWrapper.RiskAction createFixAction() {
        return new RiskDialogWrapper.RiskAction(RiskDialogWrapper.RiskChoice.FIX_RISK) {
            @Override
            public void run() {
                // Choosing the fix option goes through the same startMainActivity path as a scan
                // result without a context.
                PrivacyRiskCard.refreshRisks(PrivacyRiskCard.this);
            }
        };
    }

    private final String getTitleText() {
        String string = context.getResources().getString(ResourceIds.privacyRiskTitle);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        return string;
    }

    private final String getRiskCountText() {
        String quantityString = context.getResources().getQuantityString(PluralIds.pluralRiskCount, this.risks.size(), Integer.valueOf(this.risks.size()));
        Intrinsics.checkNotNullExpressionValue(quantityString, "getQuantityString(...)");
        return quantityString;
    }

    private final String getDetailText() {
        String string = context.getResources().getString(ResourceIds.fixRiskLabel);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        return string;
    }

    private final String getActionText() {
        String string = context.getResources().getString(ResourceIds.exitAppLabel);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        return string;
    }

    // 展示弹窗
    private final void showRiskDialog(Context context) {
        // The positive button adds the risks to app control, the negative one only dismisses, and
        // the message starts as the privacy summary.
        AlertDialog dialog = new COUIAlertDialogBuilder(context).setCancelable(false).setTitle(ResourceIds.sandboxDialogTitle).setPositiveButton(ResourceIds.sandboxConfirmLabel, (dialogInterface, i) -> onAddToAppControl(this, dialogInterface, i)).setNegativeButton(ResourceIds.cancel, (dialogInterface, i) -> onCancelClick(dialogInterface, i)).setMessage(ResourceIds.privacyRiskSummary).show();
        dialog.setCanceledOnTouchOutside(true);
        TextView textView = dialog != null ? (TextView) dialog.findViewById(android.R.id.message) : null;
        if (textView == null) {
            return;
        }
        // The summary is then replaced by the sandbox title text, resolved through the card's own
        // context.
        textView.setText(this.context.getString(ResourceIds.sandboxDialogTitle));
    }

    private final void reportScanEvent() {
        // Nothing is reported when the first refresh found no risks.
        if (this.risks.isEmpty()) {
            return;
        }
        // Type 3 when any contact-leak package exists, else 4; for example, only ordinary leak
        // packages give 4.
        int i = !MibeDexHelp.INSTANCE.getContactLeakPackages().isEmpty() ? 3 : 4;
        EventReporter.reportNow(this.context, "event_scan_smart_risk_action", EventParams.paramsForType(i));
    }

    private static final void onAddToAppControl(PrivacyRiskCard privacyRiskCard, DialogInterface dialogInterface, int i) {
        MibeDexHelp mibeDexHelp = MibeDexHelp.INSTANCE;
        Context context = privacyRiskCard.context;
        Intrinsics.checkNotNullExpressionValue(context, "context");
        // Passes the whole current risk list; afterwards the scan manager, when present, is
        // notified with the category id.
        mibeDexHelp.addToAppControl(context, privacyRiskCard.risks);
        // With no scan manager, the packages are still added but nobody is notified.
        SecurityScanManager result = privacyRiskCard.category.getResult();
        if (result != null) {
            result.notifyListener(privacyRiskCard.category.getTitle());
        }
    }

    private static final void onCancelClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private final List collectRiskItems() {
        // 收集风险并去重
        AbstractCollection riskPackages = new HashSet();
        riskPackages.addAll(MibeDexHelp.INSTANCE.getContactLeakPackages());
        riskPackages.addAll(MibeDexHelp.INSTANCE.getLeakPackages());
        return CollectionsKt.toList(riskPackages);
    }

    /**
     * 场景卡片扫描项
     */
    private final class ItemScanner extends ScanItemBase {
        public ItemScanner(Context context, SecurityItem securityItem) {
            super(context, securityItem);
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(securityItem, "securityItem");
        }

        @Override
        public String getTitle() {
            return "";
        }

        @Override
        public String getSummary() {
            String string = context.getResources().getString(ResourceIds.privacyRiskSummary);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            return string;
        }

        @Override
        public void onScanResult(Object obj, Context context, int i) {
            Unit unit;
            // The Unit value only marks whether the context branch ran; null means no context and
            // triggers the refreshRisks fallback.
            if (context != null) {
                PrivacyRiskCard.showRiskDialogFor(PrivacyRiskCard.this, context);
                unit = Unit.INSTANCE;
            } else {
                unit = null;
            }
            if (unit == null) {
                PrivacyRiskCard.refreshRisks(PrivacyRiskCard.this);
            }
            // Runs after either branch, sending the risk level 3 as type and a count of 1.
            EventReporter.reportNow(this.context, "event_scan_smart_risk_action", EventParams.paramsForTypeAndCount(PrivacyRiskCard.this.getRiskLevel(), 1));
        }
    }

    /**
     * 伴生对象
     */
    public static final class Companion {
        /**
         * 构造函数
         */
        private Companion() {
        }

        /**
         * Entry used by the static Companion field; the marker argument is ignored.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
