/*
 * Scans for apps flagged as malicious and turns the result into a scan entry, risk dialogs, fix
 * groups and a launch of the external virus-scan screen. scanItem pulls the current list from
 * VirusAppManager and merges it into two parallel lists: packageNames and messageDetails, where
 * index i of one matches index i of the other. It then publishes a MaliciousScanTask whose payload
 * is that package list and registers one receiver for package install/remove broadcasts and a
 * permission-guarded update action. Receiver callbacks and main-thread handler messages feed
 * onPackageChange and updateRiskState, so each app's risk state and the scan payload track later
 * installs and removals. onDetach unregisters the receiver.
 */
package com.oplus.securepay.category.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.oplus.securepay.scan.RiskFixState;
import com.oplus.securepay.scan.ScanItemBase;
import com.oplus.securepay.scan.ScanTypeBase;
import com.oplus.securepay.secondaryhome.SecondaryHomeRiskDialog;
import com.oplus.securepay.util.BitmapUtils;
import com.oplus.securepay.util.SecurePayUtils;
import com.oplus.securepay.util.SecurePayIntents;
import com.oplus.securepay.util.SecurePayLog;

import app.security.SecurityCategory;
import app.security.SecurityItem;

import app.risk.ui.MaliciousAppRiskItemLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import app.securepay.main.AppStatus;
import app.securepay.main.ResourceIds;
import app.securepay.main.RiskDialogWrapper;
import app.securepay.main.DrawableIds;
import app.securepay.main.ViewIds;
import app.securepay.main.LayoutIds;
import app.securepay.main.PluralIds;
import app.securepay.check.SecurePayActions;
import features.FeatureSupport;
import event.EventReporter;
import event.EventParams;
import virus.VirusAppInfo;

public class MaliciousAppItem extends SecurityItem {
    private static final String TAG = "MaliciousApp";
    /**
     * Custom broadcast action that lets a sender holding the component permission push
     * install/remove changes for a batch of packages.
     */
    private static final String UPDATE_ACTION = "unpdate_malicious_app";

    /**
     * Raw result of the last scan as VirusAppInfo objects; null until scanItem first runs, then
     * never null afterwards.
     */
    private List virusList;
    /**
     * Copy-on-write so the removal loop in scanItem can modify the list while iterating over its
     * snapshot, and so the main-thread handler can read it while a scan runs.
     */
    private final List packageNames = new CopyOnWriteArrayList();
    /**
     * Kept index-aligned with packageNames; every add or remove on one list is paired with the
     * same position on the other.
     */
    private final List messageDetails = new CopyOnWriteArrayList();
    private boolean receiversRegistered;
    private MaliciousAppRiskItemLayout riskView2 = null;
    /**
     * Single receiver shared by both registrations; onReceive tells them apart by action.
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String pkg;
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                // A replacing add or remove is an app update, not a new install or an uninstall,
                // so it must not change the risk state.
                if (SecurePayIntents.getBooleanExtraSafe(intent, Intent.EXTRA_REPLACING, false)) {
                    return;
                }
                pkg = intent.getData().getEncodedSchemeSpecificPart();
                // Change type 1 means installed, matching the codes onPackageChange and the
                // handler use.
                MaliciousAppItem.this.onPackageChange(1, pkg);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                if (SecurePayIntents.getBooleanExtraSafe(intent, Intent.EXTRA_REPLACING, false)) {
                    return;
                }
                pkg = intent.getData().getEncodedSchemeSpecificPart();
                MaliciousAppItem.this.onPackageChange(2, pkg);
            } else if (MaliciousAppItem.UPDATE_ACTION.equals(intent.getAction())) {
                // A missing "type" yields -1, which onPackageChange ignores because it only acts
                // on 1 and 2.
                int changeType = intent.getIntExtra("type", -1);
                String [] packageList = intent.getStringArrayExtra("package_list");
                if (MaliciousAppItem.this.hasItems(packageList)) {
                     for(String pkgToUpdate : packageList){
                        MaliciousAppItem.this.onPackageChange(changeType, pkgToUpdate);
                     }
                }
            }
        }
    };


    /**
     * Scan result shown in the list; its payload is the List of package names handed in by
     * scanItem.
     */
    private static class MaliciousScanTask extends ScanTypeBase {
        public MaliciousScanTask(Context context, SecurityItem category, boolean isPrefabList, Object payload) {
            super(context, category, isPrefabList, payload);
        }

        @Override
        protected ScanItemBase createScanItem(SecurityItem category) {
            return new MaliciousFixTask(this.context, category);
        }

        @Override
        public String getTitleText() {
            return this.context.getResources().getString(ResourceIds.maliciousAppList);
        }

        @Override
        public String getDetailText() {
            // The count reflects the current payload, so after onPackageChange replaces it the
            // detail text changes, e.g. three names minus one uninstall gives the plural for 2.
            int total = getPayload() != null ? ((List) getPayload()).size() : 0;
            return this.context.getResources().getQuantityString(PluralIds.maliciousAppCount, total, Integer.valueOf(total));
        }

        @Override
        public String getActionText() {
            return this.context.getResources().getString(ResourceIds.maliciousAppScanAction);
        }
    }

    /**
     * Fix step that uninstalls through VirusAppManager, taking either one package name or a List
     * of names.
     */
    private static class MaliciousFixTask extends ScanItemBase {
        public MaliciousFixTask(Context context, SecurityItem category) {
            super(context, category);
        }

        @Override
        public void onScanResult(Object payload, Context context, int count) {
            if (payload == null) {
                return;
            }
            if (payload instanceof String) {
                VirusAppManager.uninstallVirusApps(this.context, (String) payload);
            } else if (payload instanceof List) {
                // Copies the list into a String array; any non-String element throws
                // ClassCastException here.
                String[] list = new String[((List) payload).size()];
                for (int i = 0; i < ((List) payload).size(); i++) {
                    list[i] = (String) ((List) payload).get(i);
                }
                VirusAppManager.uninstallVirusApps(this.context, list);
            }
        }

        @Override
        public String getTitle() {
            return this.context.getResources().getString(ResourceIds.maliciousAppFixTitle);
        }

        @Override
        public String getSummary() {
            return this.context.getResources().getString(ResourceIds.fixSummary);
        }
    }

    /**
     * Static bridge so the handler's inner class can reach the private toTypedList.
     */
    static List castList(MaliciousAppItem item, Object obj, Class cls) {
        return item.toTypedList(obj, cls);
    }

    public MaliciousAppItem(Context context, SecurityCategory category) {
        super(context, category);
    }

    @Override
    public int getPriority() {
        return 801;
    }

    @Override
    public String getName() {
        return this.context.getResources().getString(ResourceIds.maliciousAppName);
    }

    @Override
    public String getKey() {
        return "malicious_app";
    }

    @Override
    public void scanItem() {
        SecurePayLog.debugTagged(TAG, "doScan, item=" + this);
        // getActive() being true ends the scan before any lists or receivers are touched.
        if (getActive()) {
            SecurePayLog.debugTagged(TAG, "doScan canceled");
            return;
        }
        this.virusList = VirusAppManager.getVirusAppList(this.context);
        List newAddedPackage = new ArrayList();
        List deletedPackage = new ArrayList();
        // Normalised to an empty list so the later loops, isEmpty checks and the scan task never
        // see null.
        if (this.virusList == null) {
            this.virusList = new ArrayList();
        }
        // Appends packages not seen before to both parallel lists. For example, stored [a, b] and
        // scanned [b, c] makes c new, giving [a, b, c].
        for (VirusAppInfo virusInfo : (List<VirusAppInfo>) this.virusList) {
            if (!this.packageNames.contains(virusInfo.getPackageName())) {
                this.packageNames.add(virusInfo.getPackageName());
                this.messageDetails.add(virusInfo.getMessageDetail());
                newAddedPackage.add(virusInfo.getPackageName());
            }
        }
        Set<String> currentPackageNames = (Set) ((List<VirusAppInfo>) this.virusList).stream()
                .map(VirusAppInfo::getPackageName)
                .collect(Collectors.toSet());
        // Drops packages absent from the fresh scan; in the example a goes, leaving [b, c] and
        // deletedPackage [a]. The detail is removed by index first because indexOf needs the name
        // still present.
        for (Object pkg : this.packageNames) {
            if (!currentPackageNames.contains(pkg)) {
                this.messageDetails.remove(this.packageNames.indexOf(pkg));
                this.packageNames.remove(pkg);
                deletedPackage.add(pkg);
            }
        }
        SecurePayLog.debugTagged(TAG, "mAppPackageNames: " + this.packageNames + " ,mVirusInfoList: " +this.virusList);
        // The prebuilt flag is true only when the scan found nothing, and the task's payload is
        // the live packageNames list.
        ScanTypeBase scanTask = new MaliciousScanTask(this.context, this, this.virusList.isEmpty(), this.packageNames);
        setScanResult(scanTask);
        // Only a non-prebuilt result notifies the scanner app, resets every current package to
        // UNTREATED and starts listening for package changes.
        if (!scanTask.isPrebuilt()) {
            sendScanBroadcast();
            this.riskStates = new HashMap();
            for (Object name : this.packageNames) {
                this.riskStates.put((String) name, RiskFixState.UNTREATED);
            }
            startReceivers();
        }
        // Risk-state updates for added and removed packages are posted to the main-thread handler
        // instead of being applied on the scanning thread.
        if (!newAddedPackage.isEmpty()) {
            sendHandlerMessage(1, newAddedPackage);
        }
        if (!deletedPackage.isEmpty()) {
            sendHandlerMessage(2, deletedPackage);
        }
        // Blocks the calling thread for getDuration() milliseconds, so scanItem must not run on
        // the main thread.
        SystemClock.sleep(getDuration());
        if (!(this.virusList == null || this.virusList.isEmpty())) {
            // The risk-type event is reported only when at least one malicious app was found.
            EventReporter.report(this.context, "event_id_scan_risk_type", EventParams.riskTypeParams(getRiskLevel()));
        }
    }

    @Override
    public void initItems() {
    }

    @Override
    public void resetItems() {
    }

    @Override
    public boolean isNordeVia() {
        return true;
    }

    @Override
    public void onDetach() {
        // Unregisters both the package and the update filter at once, since they share one
        // receiver object.
        stopReceivers();
    }

    @Override
    protected boolean isRefreshable() {
        return false;
    }

    public String getJumpTarget() {
        // The same test appears in the dialog's fix action: allowed feature or power-save mode
        // routes to the in-app main screen, otherwise to the external virus scan screen.
        if (FeatureSupport.isAllowed() || FeatureSupport.isPowerSaveModeOn(this.context)) {
            return "Jump_Pay_SecurePayMainActivity";
        }
        return "Jump_PhoneManager_VirusScanActivity";
    }

    @Override
    public RiskDialogWrapper createAction() {
        // Fix action of the risk dialog; on the external path it tags the launch with the source
        // "pay_dialog".
        RiskDialogWrapper.RiskAction positiveRunnable = new RiskDialogWrapper.RiskAction(RiskDialogWrapper.RiskChoice.FIX_RISK) {
            @Override
            public void run() {
                if (FeatureSupport.isAllowed() || FeatureSupport.isPowerSaveModeOn(MaliciousAppItem.this.context)) {
                    MaliciousAppItem.this.startMainActivity();
                } else {
                    MaliciousAppItem.this.startVirusViewFrom(MaliciousAppItem.this.context, false, "pay_dialog");
                }
            }
        };
        this.action = new RiskDialogWrapper(this.context,
                getTitleText(),
                getContentText(),
                getPositiveText(),
                positiveRunnable,
                getNegativeText(),
                createNegativeRunnable(),
                getRiskLevel());
        this.action.setTrusted(true);
        // The icon strip is attached only when the last scan found apps; otherwise the dialog
        // shows just its text.
        if (!SecurePayUtils.isListEmpty(this.virusList)) {
            this.action.setCustomView(createIconView());
        }
        return this.action;
    }

    @Override
    public SecondaryHomeRiskDialog createDialog(Context context) {
        SecondaryHomeRiskDialog riskDialog = new SecondaryHomeRiskDialog(context);
        riskDialog.setFixRisk(true);
        riskDialog.setTitle(getTitleText());
        riskDialog.setContent(getContentText());
        riskDialog.setPositiveBtnText(getPositiveText());
        riskDialog.setNegativeBtnText(getNegativeText());
        riskDialog.setNegativeRunnable(createNegativeRunnable());
        // The secondary-home dialog always fixes through fixDefault, unlike createAction, which
        // picks a screen by feature state.
        riskDialog.setPositiveRunnable(new RiskDialogWrapper.RiskAction(RiskDialogWrapper.RiskChoice.FIX_RISK) {
            @Override
            public void run() {
                MaliciousAppItem.this.fixDefault();
            }
        });
        riskDialog.setRiskType(getRiskLevel());
        return riskDialog;
    }

    public int getVirusCount() {
        // Reads virusList directly, so it must only be called after scanItem has set it.
        return this.virusList.size();
    }

    @Override
    public void fix(int source) {
        // Message 0 with TRUE reaches the handler, which opens the virus view with the new-task
        // flag added.
        Message message = Message.obtain();
        message.what = 0;
        message.obj = Boolean.TRUE;
        this.handler.sendMessage(message);
        reportResult(AppStatus.getState(), source, getTitleText(), getRiskLevel(), RiskDialogWrapper.RiskChoice.FIX_RISK);
        EventReporter.report(this.context, "event_scan_risk", EventParams.scanResultParams(getRiskLevel(), AppStatus.getState(), 0));
    }

    /**
     * Keeps only apps that are still installed and still reported by VirusAppManager, grouped
     * high-risk first, then normal. Empty groups are omitted, so the result can be empty even when
     * virusList is not.
     */
    public List buildFixGroups(Context context) {
        if (SecurePayUtils.isListEmpty(this.virusList)) {
            return new ArrayList();
        }
        List groups = new ArrayList();
        List normalRisks = new ArrayList();
        List highRisks = new ArrayList();
        for (VirusAppInfo virusInfo : (List<VirusAppInfo>) this.virusList) {
            if (SecurePayUtils.isPackageInstalled(this.context, virusInfo.getPackageName())
                    && VirusAppManager.containsVirusApp(this.context, virusInfo.getPackageName())) {
                if (virusInfo.isHighRisk()) {
                    highRisks.add(new MaliciousAppRiskItemLayout.RiskApp(virusInfo.getPackageName()));
                } else {
                    normalRisks.add(new MaliciousAppRiskItemLayout.RiskApp(virusInfo.getPackageName()));
                }
            }
        }
        if (!highRisks.isEmpty()) {
            // The high-risk title is a plural string with the group size, e.g. 2 apps selects the
            // plural for 2.
            groups.add(new MaliciousAppRiskItemLayout.RiskList(context.getResources().getQuantityString(PluralIds.highRiskApps, highRisks.size(), Integer.valueOf(highRisks.size())), highRisks));
        }
        if (!normalRisks.isEmpty()) {
            groups.add(new MaliciousAppRiskItemLayout.RiskList(context.getResources().getString(ResourceIds.maliciousAppList), normalRisks));
        }
        return groups;
    }

    /**
     * Same installed-and-still-flagged filter as buildFixGroups, applied to packageNames instead
     * of the VirusAppInfo list.
     */
    public ArrayList getFixablePackageNames() {
        if (SecurePayUtils.isListEmpty(this.packageNames)) {
            return new ArrayList();
        }
        ArrayList fixables = new ArrayList();
        for (Object pkg : this.packageNames) {
            if (SecurePayUtils.isPackageInstalled(this.context, (String) pkg)
                    && VirusAppManager.containsVirusApp(this.context, (String) pkg)) {
                fixables.add((String) pkg);
            }
        }
        return fixables;
    }

    public void launchVirusView(Context context) {
        // A null argument falls back to the item's own context; both paths open the view without a
        // source tag.
        if (context != null) {
            startVirusView(context, false);
        } else {
            startVirusView(this.context, false);
        }
        // Reports with source -1 rather than a caller-supplied source as fix() does.
        reportResult(AppStatus.getState(), -1, getTitleText(), getRiskLevel(), RiskDialogWrapper.RiskChoice.FIX_RISK);
    }

    private TextView createOverflowTextView() {
        TextView overflow = new TextView(this.context);
        // The overlay text shows the number of apps beyond five, e.g. 8 found apps gives 3.
        overflow.setText(this.context.getString(ResourceIds.moreAppsCount, new Object[]{Integer.valueOf(this.virusList.size() - 5)}));
        overflow.setTextSize(14.0f);
        overflow.setBackground(ContextCompat.getDrawable(this.context, DrawableIds.overflowBackground));
        // Gravity 17 is Gravity.CENTER, and the -1 sizes below are MATCH_PARENT, so the text fills
        // and centres over the icon.
        overflow.setGravity(17);
        overflow.setLayoutParams(new FrameLayout.LayoutParams(-1, -1, 17));
        overflow.setTextColor(Color.argb(1.0f, 1.0f, 1.0f, 1.0f));
        return overflow;
    }

    private boolean isOverflowIndex(int index) {
        // True only for the fifth slot (index 4) and only when more than five apps exist; with
        // exactly five, all five icons are plain.
        return index == 4 && this.virusList.size() > 5;
    }

    public boolean hasItems(Object[] array) {
        return array != null && array.length > 0;
    }

    private void registerUpdateReceiver() {
        IntentFilter updateFilter = new IntentFilter(UPDATE_ACTION);
        // Senders must hold this permission, so only permitted apps can trigger batch updates
        // through the exported action.
        String senderPermission = SecurePayActions.getComponentSafePermission();
        // 2 = Context.RECEIVER_EXPORTED
        if (SecurePayUtils.isAndroid14Plus()) {
            this.context.registerReceiver(this.packageReceiver, updateFilter, senderPermission, null, 2);
        } else {
            this.context.registerReceiver(this.packageReceiver, updateFilter, senderPermission, null);
        }
    }

    private void registerPackageReceiver() {
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry package: URIs, so without this data scheme the filter would
        // match none of them.
        packageFilter.addDataScheme("package");
         if (SecurePayUtils.isAndroid14Plus()) {
            this.context.registerReceiver(this.packageReceiver, packageFilter, 2);
        } else {
           this.context.registerReceiver(this.packageReceiver, packageFilter);
        }
    }

    private void startReceivers() {
        // Guard against registering the same receiver twice when scanItem runs again.
        if (this.receiversRegistered) {
            return;
        }
        this.receiversRegistered = true;
        try {
            registerPackageReceiver();
            registerUpdateReceiver();
        } catch (Exception e) {
            SecurePayLog.errorTagged(TAG, e.getMessage());
        }
    }

    private void stopReceivers() {
        // Only unregisters after a successful startReceivers; the flag is cleared before the call,
        // so a repeat call returns early.
        if (!this.receiversRegistered) {
            return;
        }
        this.receiversRegistered = false;
        try {
            this.context.unregisterReceiver(this.packageReceiver);
        } catch (Exception e) {
            SecurePayLog.errorTagged(TAG, e.getMessage());
        }
    }

    /**
     * Only packages already in packageNames are tracked. An install marks it UNTREATED and adds it
     * back to the payload, while an uninstall marks it FIXED and removes it.
     */
    public void onPackageChange(int changeType, String pkgName) {
        if (changeType == 1) {
            if (SecurePayUtils.containsItem(this.packageNames, pkgName)) {
                updateRiskState(pkgName, RiskFixState.UNTREATED);
                ScanTypeBase scanResult = getScanResult();
                if (scanResult != null && (scanResult.getPayload() instanceof List)) {
                    // The payload is copied, changed and set back rather than edited in place, so
                    // the list first given as payload is not altered by this path.
                    List payload = new ArrayList((List) scanResult.getPayload());
                    if (!payload.contains(pkgName)) {
                        payload.add(pkgName);
                    }
                    scanResult.setPayload(payload);
                }
            }
        } else if (changeType == 2 && SecurePayUtils.containsItem(this.packageNames, pkgName)) {
            updateRiskState(pkgName, RiskFixState.FIXED);
            ScanTypeBase scanResult2 = getScanResult();
            if (scanResult2 != null && (scanResult2.getPayload() instanceof List)) {
                List payload2 = new ArrayList((List) scanResult2.getPayload());
                payload2.remove(pkgName);
                scanResult2.setPayload(payload2);
            }
        }
    }

    @Override
    public ViewGroup createGroupView(Context context) {
        // Built once with the payload at that moment; later calls return the same layout even if
        // the payload has since been replaced.
        if (this.riskView2 == null) {
            this.riskView2 = new MaliciousAppRiskItemLayout(context, this, getScanResult().getPayload(), null);
        }
        return this.riskView2;
    }

    /**
     * Returns null for anything that is not a List. cls.cast throws ClassCastException on an
     * element of another type.
     */
    private List toTypedList(Object payload, Class cls) {
        List list = new ArrayList();
        if (payload instanceof List) {
            for (Object item : (List) payload) {
                list.add(cls.cast(item));
            }
            return list;
        }
        return null;
    }

    @Override
    public int getRiskLevel() {
        return 4;
    }

    // what: 0 opens the virus view, 1 marks new packages untreated, 2 marks removed packages fixed
    private Handler handler = new Handler(Looper.getMainLooper()) {
        // Helpers used by messages 1 and 2 to move a package to UNTREATED or FIXED on the main
        // thread.
        private void markUntreated(String pkgName) {
            MaliciousAppItem.this.updateRiskState(pkgName, RiskFixState.UNTREATED);
        }

        private void markFixed(String pkgName) {
            MaliciousAppItem.this.updateRiskState(pkgName, RiskFixState.FIXED);
        }

        @Override
        public void handleMessage(Message message) {
            List updated;
            if (message.what == 0) {
                // A null obj counts as false, so the view opens without the extra new-task flag.
                if (message.obj != null) {
                    MaliciousAppItem.this.startVirusView(MaliciousAppItem.this.context, ((Boolean) message.obj).booleanValue());
                } else {
                    MaliciousAppItem.this.startVirusView(MaliciousAppItem.this.context, false);
                }
            } else if (message.what == 1) {
                // For what 1 and 2 the obj is the package-name list built in scanItem; a non-list
                // obj yields null and is skipped.
                updated = MaliciousAppItem.castList(MaliciousAppItem.this, message.obj, String.class);
                if (updated != null) {
                    updated.forEach(pkgName -> markUntreated((String) pkgName));
                }
            } else if (message.what == 2) {
                updated = MaliciousAppItem.castList(MaliciousAppItem.this, message.obj, String.class);
                if (updated != null) {
                    updated.forEach(pkgName -> markFixed((String) pkgName));
                }
            }
        }
    };

    /**
     * Opens the virus view with no source tag.
     */
    public void startVirusView(Context context, boolean requestLogin) {
        startVirusViewFrom(context, requestLogin, null);
    }

    /**
     * Launches the external virus-scan screen with an explicit action and target package. Launch
     * failures are caught and logged, so nothing is thrown to the caller.
     */
    public void startVirusViewFrom(Context context, boolean flag, String source) {
        try {
            Intent intent = new Intent();
            intent.setAction("coloros.safecenter.intent.action.VIRUS_SCAN_MAIN");
            intent.setPackage("com.coloros.phonemanager");
            if (!(context instanceof Activity)) {
                // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK
                intent.setFlags(268468224);
            }
            // Both lists are sent only when neither is empty, so the receiving screen gets
            // index-aligned names and details.
            if (!(this.packageNames.isEmpty() || this.messageDetails.isEmpty())) {
                intent.putStringArrayListExtra("virus_app_package_name_list", new ArrayList(this.packageNames));
                intent.putStringArrayListExtra("virus_app_message_detail_list", new ArrayList(this.messageDetails));
            }
            intent.putExtra("enter_mode_key", 4);
            if (source != null) {
                intent.putExtra("enter_from", source);
            }
            // With a non-Activity context it is already set above.
            if (flag) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            SecurePayLog.errorTagged(TAG, "[startVirusView]: " + e.getMessage());
        }
    }

    @Override
    public int[] getDurationRange() {
        // WLAN mode collapses the range to zero; otherwise the range 900 to 1100 is returned.
        if (isWlanMode()) {
            return new int[]{0, 0};
        }
        return new int[]{900, 1100};
    }

    private void sendScanBroadcast() {
        // Sent only when at least one malicious package is known. Receivers must hold the
        // component permission.
        if (this.packageNames != null && !this.packageNames.isEmpty()) {
            Intent intent = new Intent();
            // A single found app is named explicitly; with two or more an empty string is sent
            // instead.
            intent.putExtra("extra_pkg_name", this.packageNames.size() == 1 ? (String) this.packageNames.get(0) : "");
            intent.setAction("coloros.intent.action.SECURE_PAY_VIRUS_SCAN");
            intent.setPackage("com.coloros.phonemanager");
            this.context.sendBroadcast(intent, SecurePayActions.getComponentSafePermission());
        }
    }

    /**
     * Posts to the main-looper handler so risk-state updates run on the UI thread whatever thread
     * calls this.
     */
    private void sendHandlerMessage(int what, Object payload) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = payload;
        this.handler.sendMessage(msg);
    }

    private String getTitleText() {
        // Generic title used when nothing was found; otherwise a plural title with the count, e.g.
        // 3 apps selects the plural for 3.
        String title = this.context.getResources().getString(ResourceIds.maliciousAppTitle);
        if (!SecurePayUtils.isListEmpty(this.virusList)) {
            int num = this.virusList.size();
            return this.context.getResources().getQuantityString(PluralIds.maliciousAppTitle, num, new Object[]{Integer.valueOf(num)});
        }
        return title;
    }

    private String getContentText() {
        return this.context.getResources().getString(ResourceIds.maliciousAppContent);
    }

    private String getPositiveText() {
        return this.context.getResources().getString(ResourceIds.fixRisk);
    }

    private String getNegativeText() {
        return this.context.getResources().getString(ResourceIds.maliciousAppNegative);
    }

    private RiskDialogWrapper.RiskAction createNegativeRunnable() {
        // The negative button only logs; the EXIT_APP choice it carries is what callers act on.
        return new RiskDialogWrapper.RiskAction(RiskDialogWrapper.RiskChoice.EXIT_APP) {
            @Override
            public void run() {
                SecurePayLog.debugTagged(MaliciousAppItem.TAG, "run RiskDialogRunnable");
            }
        };
    }

    private View createIconView() {
        // Inflated without a parent, so the caller attaches the returned view, e.g. as the
        // dialog's custom view.
        View rootView = LayoutInflater.from(this.context).inflate(LayoutIds.maliciousAppIcons, null);
        LinearLayout container = (LinearLayout) rootView.findViewById(ViewIds.iconContainer);
        ((TextView) rootView.findViewById(ViewIds.title)).setText(getTitleText());
        // Each slot is 44 dp square with a 7 dp start margin; the overflow FrameLayout reuses
        // these params so it lines up with the plain icons.
        android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(BitmapUtils.dpToPx(this.context, 44.0f), BitmapUtils.dpToPx(this.context, 44.0f));
        layoutParams.setMarginStart(BitmapUtils.dpToPx(this.context, 7.0f));
        // at most five icons; the fifth is covered with the count of the remaining apps
        for (int i = 0; i < this.virusList.size() && i < 5; i++) {
            ImageView iconView = new ImageView(this.context);
            iconView.setImageDrawable(((VirusAppInfo) this.virusList.get(i)).getIcon());
            // In the overflow slot the icon fills a FrameLayout and the count text is stacked on
            // top of it.
            if (isOverflowIndex(i)) {
                FrameLayout frameLayout = new FrameLayout(this.context);
                frameLayout.setLayoutParams(layoutParams);
                TextView overflowText = createOverflowTextView();
                iconView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1, 17));
                frameLayout.addView(iconView);
                frameLayout.addView(overflowText);
                container.addView(frameLayout);
            } else {
                iconView.setLayoutParams(layoutParams);
                container.addView(iconView);
            }
        }
        return rootView;
    }
}
