/*
 * Hosts the protected-app screen and swaps one of three fragments in a single container: the app
 * list, an empty view, or a disabled view when the feature setting is off. onCreate handles the
 * entry source and user statement, then runs ProtectedAppListCallback on SingleThreadRunner, and
 * its result is posted through mainHandler into protectedAppList. Package add and remove
 * broadcasts edit that list in place. A local APP_LIST_CHANGED broadcast reruns a scan through
 * PendingAppListCallback. Changes are passed on to registered RiskEventListeners. The stopped,
 * userAgreed and emptyState flags decide which layout may be shown.
 */
package com.oplus.securepay;

import app.checklist.AppListUpdater;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.securepay.main.ActivityStack;
import app.securepay.main.ApplicationItem;
import app.securepay.main.AppStatus;
import app.securepay.main.LayoutIds;
import app.securepay.main.ResourceIds;
import app.securepay.main.RiskEventListener;
import app.securepay.main.RiskSource;
import app.securepay.main.SecurePayDisabledFragment;
import app.securepay.main.SecurePayMainFragment;
import app.securepay.main.SecurePayScanTask;
import app.securepay.main.ViewIds;

import com.oplus.securepay.util.NotificationPermissionUtils;
import com.oplus.securepay.util.SecurePayIntents;
import com.oplus.securepay.util.SecurePayLog;
import com.oplus.securepay.util.SecurePayUtils;
import com.oplus.securepay.util.SettingStateUtil;
import com.oplus.securepay.util.SingleThreadRunner;
import com.oplus.securepay.util.SystemBarUtil;

import event.EventParams;
import event.EventReporter;

import features.FeatureSupport;

import permission.PermissionState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SecurePayMainActivity extends BaseActivity implements RiskSource {

    private static final String TAG = "SecurePayMainActivity";
    private final Context context = this;
    /**
     * RiskEventListeners added through addListener, kept free of duplicates and told about list
     * changes.
     */
    private final List listeners = new ArrayList();
    private final AppListChangeReceiver appListReceiver = new AppListChangeReceiver();
    /**
     * Backs getRisks(). setProtectedAppList stores an empty list in place of null.
     */
    private List protectedAppList = new ArrayList();
    /**
     * True while the empty fragment is the requested layout; onPackageAdded checks it to switch
     * back to the list.
     */
    private boolean emptyState = false;
    /**
     * Set in onStop and cleared in onResume. While it is true, every layout method returns without
     * a fragment transaction.
     */
    private boolean stopped = false;
    /**
     * Kept across recreation under permission_key and cleared by every permission result.
     */
    private boolean permissionPending = false;
    /**
     * Makes the check in onEnterAnimationComplete run at most once; checkLocationService clears
     * it.
     */
    private boolean locationCheckPending = true;
    /**
     * Secure setting read by checkUserStatement; a value of 0 means the statement is still
     * unaccepted.
     */
    private String phoneManagerKey = "key_phonemanager_service";
    /**
     * Starts true and is false only while the user statement is outstanding, which blocks
     * showProtectedAppLayout.
     */
    private boolean userAgreed = true;
    private Handler mainHandler;
    private ProtectedAppListCallback protectedCallback;
    private PendingAppListCallback pendingCallback;
    private SecurePayMainFragment protectedAppFragment;
    private SecurePayEmptyFragment emptyFragment;
    private SecurePayDisabledFragment disabledFragment;
    private View placeholderView;
    private final BroadcastReceiver packageChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getData() == null) {
                SecurePayLog.debugTagged(TAG, "package receive: intent or getData is empty.");
                return;
            }
            // The package name is the scheme-specific part of the package: URI.
            String encodedSchemeSpecificPart = intent.getData().getEncodedSchemeSpecificPart();
            if (TextUtils.isEmpty(encodedSchemeSpecificPart)) {
                SecurePayLog.debugTagged(TAG, "package receive: packageName is empty.");
                return;
            }
            // Broadcasts flagged EXTRA_REPLACING are only logged, so an update neither adds nor
            // removes an entry.
            if (SecurePayIntents.getBooleanExtraSafe(intent, "android.intent.extra.REPLACING", false)) {
                SecurePayLog.debugTagged(TAG, "package receive: " + encodedSchemeSpecificPart + "  is replacing.");
            } else if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
                onPackageAdded(encodedSchemeSpecificPart);
            } else if ("android.intent.action.PACKAGE_REMOVED".equals(intent.getAction())) {
                onPackageRemoved(encodedSchemeSpecificPart);
            }
        }
    };

    /**
     * Adds a newly installed package only if AppListUpdater accepts it as protected and it is not
     * already listed. It records the package's update time and version code and builds an
     * ApplicationItem from its icon and label. Listeners then get onRiskFixed, and the empty
     * layout is left if it was showing.
     */
    private void onPackageAdded(String packageName) {
        if (!AppListUpdater.protectIfListed(context, packageName)) {
            SecurePayLog.debugTagged(TAG, "onPackageAdd: " + packageName + " is not protected App.");
            return;
        }
        if (SecurePayUtils.containsPackageName(protectedAppList, packageName)) {
            SecurePayLog.debugTagged(TAG, "onPackageAdd: mProtectedAppList contain " + packageName);
            return;
        }
        Context context = this.context;
        AppListUpdater.saveUpdateTime(context, packageName, SecurePayUtils.getLastUpdateTime(context, packageName));
        Context context2 = this.context;
        AppListUpdater.saveVersionCode(context2, packageName, SecurePayUtils.getLongVersionCode2(context2, packageName));
        Object[] appIconAndLabel = SecurePayUtils.getAppIconAndLabel(this.context, packageName, true);
        // getAppIconAndLabel returns the icon at index 0 and the label at index 1.
        Drawable drawable = (Drawable) appIconAndLabel[0];
        String str = (String) appIconAndLabel[1];
        ApplicationItem applicationItem = new ApplicationItem(packageName, drawable, str, true);
        protectedAppList.add(applicationItem);
        for (RiskEventListener riskEventListener : (List<RiskEventListener>) listeners) {
            riskEventListener.onRiskFixed(packageName);
        }
        if (emptyState) {
            showProtectedAppLayout();
        }
    }

    /**
     * Removes the first item whose package name matches. Listeners get onRiskIgnored even when the
     * package was not listed, and an emptied list switches to the empty layout.
     */
    private void onPackageRemoved(String packageName) {
        Iterator it = protectedAppList.iterator();
        ApplicationItem applicationItem = null;
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ApplicationItem applicationItem2 = (ApplicationItem) it.next();
            if (applicationItem2.getPackageName().equals(packageName)) {
                applicationItem = applicationItem2;
                break;
            }
        }
        if (applicationItem != null) {
            protectedAppList.remove(applicationItem);
        }
        Iterator it2 = listeners.iterator();
        while (it2.hasNext()) {
            ((RiskEventListener) it2.next()).onRiskIgnored(packageName);
        }
        if (protectedAppList.size() == 0) {
            showEmptyLayout();
        }
    }

    /**
     * Clears locationCheckPending first so the check runs once. Location counts as off when the
     * service is missing or disabled. The notification permission request is skipped only when the
     * feature is allowed, PermissionState is granted and location is on; if any one fails, the
     * request is made.
     */
    private void checkLocationService() {
        locationCheckPending = false;
        LocationManager locationManager = (LocationManager) getSystemService("location");
        boolean z = locationManager == null || !locationManager.isLocationEnabled();
        if (FeatureSupport.isAllowed() && PermissionState.isGranted(this) && !z) {
            return;
        }
        NotificationPermissionUtils.requestPostNotificationsPermission(this);
    }

    /**
     * Runs the pending-list scan on the single-thread runner and marks it running, so onResume
     * leaves the layout to the scan while isRunning() is true.
     */
    private void cancelPendingRefresh() {
        SingleThreadRunner.INSTANCE.execute(pendingCallback);
        pendingCallback.setRunning(true);
    }

    private void registerAppListReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("oplus.intent.action.APP_LIST_CHANGED");
        LocalBroadcastManager.getInstance(this).registerReceiver(appListReceiver, intentFilter);
    }

    private void registerPackageReceiver() {
        IntentFilter intentFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        intentFilter.addDataScheme("package");
        // Flag 2 is Context.RECEIVER_EXPORTED, passed only on Android 14 and later; older releases
        // use the overload without flags.
        if (SecurePayUtils.isAndroid14Plus()) {
            context.registerReceiver(packageChangeReceiver, intentFilter, 2);
        } else {
            context.registerReceiver(packageChangeReceiver, intentFilter);
        }
    }

    /**
     * A secure setting of 0 clears userAgreed and leads to the phone manager's statement screen.
     * If that app is missing the screen finishes. If it is a disabled system app, a notification
     * offers to enable it and the screen finishes. A missing setting counts as agreed, and an
     * unhandled intent finishes the screen.
     */
    private void checkUserStatement() {
        try {
            if (Settings.Secure.getInt(getApplicationContext().getContentResolver(), phoneManagerKey) != 0) {
                return;
            }
            userAgreed = false;
            ApplicationInfo applicationInfo2 = SecurePayUtils.getApplicationInfo2(getApplicationContext(), "com.coloros.phonemanager");
            if (applicationInfo2 == null) {
                SecurePayLog.warning(TAG, "get application info  is fail??application info is null.");
                finish();
            } else if (SecurePayUtils.isDisabledSystemApp(applicationInfo2)) {
                SecurePayUtils.showForceEnableNotification(getApplicationContext(), applicationInfo2, getApplicationContext().getString(ResourceIds.forceEnableTip));
                finish();
            } else {
                Intent intent = new Intent();
                intent.setAction("oplus.intent.action.USER_STATEMENT");
                intent.setPackage("com.coloros.phonemanager");
                // registerForActivityResult must be called before the activity starts; this path
                // is only reached from onCreate through checkEntrance.
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onUserStatementResult((ActivityResult) result)).launch(intent);
            }
        } catch (Settings.SettingNotFoundException e) {
            SecurePayLog.errorTagged(TAG, e.getMessage());
            userAgreed = true;
        } catch (ActivityNotFoundException e2) {
            SecurePayLog.errorTagged(TAG, e2.getMessage());
            finish();
        }
    }

    private void showDisabledLayout() {
        if (stopped) {
            SecurePayLog.debugTagged(TAG, "showDisabledFragment, activity mStopped:" + stopped + ", mEmptyState=" + emptyState);
            return;
        }
        // A new disabled fragment is created on every call, unlike the reused list and empty
        // fragments.
        disabledFragment = new SecurePayDisabledFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(ViewIds.fragmentContainer, disabledFragment);
        transaction.commit();
    }

    private void showEmptyLayout() {
        if (stopped) {
            SecurePayLog.debugTagged(TAG, "showEmptyLayout, activity mStopped:" + stopped + ", mEmptyState=" + emptyState);
            return;
        }
        // With the feature setting off, the disabled fragment is shown and the cached fragments
        // are dropped, so they are rebuilt after the setting is turned back on.
        if (!SettingStateUtil.isSecurePayEnabled(context)) {
            showDisabledLayout();
            clearFragments();
            return;
        }
        emptyState = true;
        // Created once and reused until clearFragments or onDestroy drops it.
        if (emptyFragment == null) {
            emptyFragment = new SecurePayEmptyFragment();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(ViewIds.fragmentContainer, emptyFragment);
        transaction.commit();
    }

    private void showProtectedAppLayout() {
        if (stopped) {
            SecurePayLog.debugTagged(TAG, "showProtectedAppLayout, activity mStopped:" + stopped + ", mEmptyState=" + emptyState);
            return;
        }
        // Nothing is shown while the statement is outstanding; onUserStatementResult calls this
        // again once it is accepted.
        if (!userAgreed) {
            return;
        }
        if (!SettingStateUtil.isSecurePayEnabled(context)) {
            showDisabledLayout();
            clearFragments();
            return;
        }
        emptyState = false;
        // Created once, handed this activity, and reused until it is cleared.
        if (protectedAppFragment == null) {
            SecurePayMainFragment securePayMainFragment = new SecurePayMainFragment();
            protectedAppFragment = securePayMainFragment;
            securePayMainFragment.setAttachedActivity(this);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(ViewIds.fragmentContainer, protectedAppFragment);
        transaction.commit();
    }

    private void cancelPendingUpdate() {
        SingleThreadRunner.INSTANCE.execute(protectedCallback);
        protectedCallback.setRunning(true);
    }

    private void unregisterAppListReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(appListReceiver);
    }

    private void unregisterPackageReceiver() {
        try {
            context.unregisterReceiver(packageChangeReceiver);
        } catch (Exception e) {
            SecurePayLog.errorTagged(TAG, e.getMessage());
        }
    }

    /**
     * Reads the entrance code (default 0) and an optional package name, which is masked in the
     * log. When the code differs from the stored AppStatus state, the state and message are
     * updated and all other stacked activities are finished. For example, a stored state of 0 and
     * an entrance of 2 finish the others and store 2; a repeated entrance of 2 leaves them open.
     * The statement check and the ActivityStack push happen in both cases.
     */
    private void checkEntrance(Intent intent) {
        int intExtraCompat = SecurePayIntents.getIntExtraCompat(intent, "entrance", 0);
        String stringExtraSafe = SecurePayIntents.getStringExtraSafe(intent, "entrance_package_name");
        SecurePayLog.debugTagged(TAG, "checkFinishActivities, newEntry=" + intExtraCompat + ", pkgName=" + (stringExtraSafe != null ? SecurePayUtils.maskString(stringExtraSafe) : "null") + ", currentSource=" + AppStatus.getState());
        if (intExtraCompat != AppStatus.getState()) {
            AppStatus.setState(intExtraCompat);
            if (stringExtraSafe != null) {
                AppStatus.setMessage(stringExtraSafe);
            }
            ActivityStack.finishAllExcept(this);
        }
        checkUserStatement();
        ActivityStack.push(this);
    }

    /**
     * Only drops the references; committed fragments stay in the container until they are
     * replaced.
     */
    private void clearFragments() {
        if (protectedAppFragment != null) {
            protectedAppFragment = null;
        }
        if (emptyFragment != null) {
            emptyFragment = null;
        }
    }

    private void setProtectedAppList(List list) {
        this.protectedAppList = list != null ? list : new ArrayList();
        // placeholderView is set by initViews, so the scan result must arrive after onCreate has
        // run it; the loading view is hidden before any layout is chosen.
        this.placeholderView.setVisibility(View.GONE);
        // A null or empty list shows the empty layout. A null list is stored as an empty one.
        if (list == null || list.size() <= 0) {
            showEmptyLayout();
        } else {
            showProtectedAppLayout();
        }
    }

    /**
     * After the whole list is replaced, listeners receive onRiskFixed with an empty string instead
     * of a package name.
     */
    private void updateAppListAndNotify(List list) {
        setProtectedAppList(list);
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((RiskEventListener) it.next()).onRiskFixed("");
        }
    }

    /**
     * Both scan callbacks post their results to mainHandler, so it must exist before either scan
     * is run.
     */
    private void initHandlersAndCallbacks() {
        mainHandler = new Handler(Looper.getMainLooper());
        protectedCallback = new ProtectedAppListCallback(this);
        pendingCallback = new PendingAppListCallback(this);
    }

    private void initViews() {
        placeholderView = findViewById(ViewIds.loadingView);
    }

    private void onUserStatementResult(ActivityResult activityResult) {
        // Result code -1 is Activity.RESULT_OK. The check runs at once here and the list layout is
        // tried; any other result closes the screen.
        if (activityResult.getResultCode() == -1) {
            userAgreed = true;
            checkLocationService();
            showProtectedAppLayout();
        } else {
            finish();
        }
    }

    public void setPermissionPending(boolean z) {
        this.permissionPending = z;
    }

    @Override
    public List getRisks() {
        return this.protectedAppList;
    }

    @Override
    public void addListener(RiskEventListener riskEventListener) {
        // A listener that is already registered is not added a second time.
        if (this.listeners.contains(riskEventListener)) {
            return;
        }
        this.listeners.add(riskEventListener);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        checkEntrance(getIntent());
        setContentView(LayoutIds.activitySecurePayMain);
        SystemBarUtil.setTransparentSystemBars(this);
        applyBottomPadding(findViewById(ViewIds.fragmentContainer));
        // On recreation the restored fragment is removed, so the layout is chosen again from the
        // new scan's result.
        if (bundle != null) {
            this.permissionPending = bundle.getBoolean("permission_key", false);
            Fragment fragment = getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }
        if (FeatureSupport.isAllowed()) {
            EventReporter.report(context, "event_secure_pay_main_page_exposure", EventParams.fromSource(AppStatus.getState()));
        }
        initViews();
        registerPackageReceiver();
        registerAppListReceiver();
        initHandlersAndCallbacks();
        // Starts the initial scan; its result reaches setProtectedAppList through mainHandler.
        cancelPendingUpdate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SecurePayLog.debugTagged(TAG, "onDestroy");
        unregisterPackageReceiver();
        unregisterAppListReceiver();
        ActivityStack.remove(this);
        // With mainHandler cleared, later scan callbacks skip their post because they find no
        // handler.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
            SecurePayLog.debugTagged(TAG, "Handler cleaned up");
        }
        protectedAppFragment = null;
        emptyFragment = null;
        disabledFragment = null;
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        // Runs the check after the enter animation only if it has not run yet and the statement is
        // accepted.
        if (!locationCheckPending || !userAgreed) {
            return;
        }
        checkLocationService();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        this.permissionPending = false;
        SecurePayLog.debugTagged(TAG, "requestCode=" + requestCode);
        // permissionPending is cleared for every result; only request code 1001 reaches the list
        // fragment, and only when that fragment exists.
        if (requestCode == 1001 && this.protectedAppFragment != null) {
            this.protectedAppFragment.onUserGrantedPermission();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.stopped = false;
        // While either scan is marked running, the scan callback chooses the layout; otherwise the
        // choice follows whether getRisks() is empty.
        if (this.pendingCallback.isRunning() || this.protectedCallback.isRunning()) {
            return;
        }
        if (SecurePayUtils.isListEmpty(getRisks())) {
            showEmptyLayout();
        } else {
            showProtectedAppLayout();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("permission_key", this.permissionPending);
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.stopped = true;
    }

    @Override
    public void removeListener(RiskEventListener riskEventListener) {
        this.listeners.remove(riskEventListener);
    }

    public void refreshFragmentList() {
        // Does nothing when the list fragment has not been created or has been cleared.
        if (this.protectedAppFragment != null) {
            this.protectedAppFragment.showWalletGuard();
        }
    }

    public boolean isPermissionPending() {
        return this.permissionPending;
    }

    class AppListChangeReceiver extends BroadcastReceiver {
        AppListChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reruns the pending-list scan when the local APP_LIST_CHANGED broadcast arrives.
            if (TextUtils.equals(intent.getAction(), "oplus.intent.action.APP_LIST_CHANGED")) {
                SecurePayMainActivity.this.cancelPendingRefresh();
            }
        }
    }

    /**
     * Delivers the initial scan result. The activity is read through getActivityRef(), and the
     * list is applied on the main thread only if the activity and its handler still exist.
     */
    private static class ProtectedAppListCallback extends SecurePayScanTask {

        public ProtectedAppListCallback(SecurePayMainActivity securePayMainActivity) {
            super(securePayMainActivity);
        }

        @Override // app.securepay.main.SecurePayScanTask
        public void onRisksChanged(List list) {
            final SecurePayMainActivity securePayMainActivity = (SecurePayMainActivity) getActivityRef().get();
            final Handler handler = securePayMainActivity != null ? securePayMainActivity.mainHandler : null;
            if (handler != null) {
                handler.post(() -> {
                    securePayMainActivity.setProtectedAppList(list);
                });
            }
        }
    }

    /**
     * Delivers rescans triggered by APP_LIST_CHANGED. The list is applied through
     * updateAppListAndNotify on the main thread, so listeners also hear of the refresh, and
     * nothing is done once the activity or its handler is gone.
     */
    private static class PendingAppListCallback extends SecurePayScanTask {

        public PendingAppListCallback(SecurePayMainActivity securePayMainActivity) {
            super(securePayMainActivity);
        }

        @Override // app.securepay.main.SecurePayScanTask
        public void onRisksChanged(List list) {
            final SecurePayMainActivity securePayMainActivity = (SecurePayMainActivity) getActivityRef().get();
            final Handler handler = securePayMainActivity != null ? securePayMainActivity.mainHandler : null;
            if (handler != null) {
                handler.post(() -> {
                    securePayMainActivity.updateAppListAndNotify(list);
                });
            }
        }
    }
}
