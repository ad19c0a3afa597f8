/*
 * Screen that lists protected apps. onCreate registers package-change and app-list receivers and
 * starts the protected-app loader, whose callback posts its result to the main thread, where
 * renderProtectedApps picks the empty or the list fragment. Package add and remove broadcasts edit
 * protectedAppList in place and notify each AppListListener, while an app-list-changed broadcast
 * starts the virus loader, whose result replaces the list. Fragment switches are skipped while
 * stopped, and onResume redraws from the current list once neither loader is running.
 */
package com.coloros.securepay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import core.CoreInitializer;

import permission.PermissionChecker;

import store.AppStateStore;

import util.AppChecks;
import util.AppLogger;
import util.ChangeNotifier;
import util.DebugLog;
import util.IntentUtil;
import util.LocationPrompt;
import util.PrefsHelper;
import util.WindowStyler;

import ui.AppListCallback;
import ui.AppListHost;
import ui.AppListListener;
import ui.DisabledFragment;
import ui.EmptyStateFragment;
import ui.ProtectApp;
import ui.ProtectedAppFragment;
import ui.ScanController;
import ui.ScanEntryState;

public class SecurePayMainActivity extends BaseActivity implements AppListHost {
    private final Context mContext = this;
    /**
     * Listeners, such as the fragments showing the list. addListener skips duplicates, so each one
     * is notified once per change.
     */
    private final List<AppListListener> listeners = new ArrayList<>();
    private final AppListReceiver appListReceiver = new AppListReceiver();
    private View loadingContainer;
    private Handler mainHandler;
    private ProtectedAppsCallback protectedAppListener;
    private VirusAppsCallback virusAppsListener;
    private ProtectedAppFragment protectedAppFragment;
    private EmptyStateFragment emptyFragment;
    private DisabledFragment disabledFragment;
    /**
     * Handed to listeners by getProtectedApps as this same object, so in-place adds and removes
     * are visible to them, while renderProtectedApps swaps in a new reference.
     */
    private List<ProtectApp> protectedAppList = new ArrayList<>();
    /**
     * True while the empty layout is the chosen one, which lets onPackageAdded switch to the list
     * when the first app appears.
     */
    private boolean emptyState = false;
    /**
     * Set in onStop and cleared in onResume. While it is true, no fragment transaction is
     * committed, because committing after the state is saved throws.
     */
    private boolean stopped = false;
    /**
     * Kept across recreation under permission_key in the saved state and cleared by any permission
     * result.
     */
    private boolean permissionRequested = false;
    /**
     * Makes the location prompt run only on the first entry animation of this instance.
     */
    private boolean firstEnter = true;

    /**
     * The entrance extra defaults to 0. A value different from the stored one is saved and starts
     * a scan at once, and a scheduled scan is set up either way. For example, with 0 stored and 2
     * in the intent, 2 is stored, startScan runs, then scheduleScan runs.
     */
    private void handleEntrance(Intent intent) {
        int entrance = IntentUtil.getIntExtra(intent, "entrance", 0);
        if (entrance != ScanEntryState.getEntrance()) {
            ScanEntryState.setEntrance(entrance);
            ScanController.startScan(this);
        }
        ScanController.scheduleScan(this);
    }

    /**
     * Drops the cached list and empty fragments so the next show call builds new ones. The
     * disabled fragment is not touched.
     */
    private void releaseFragments() {
        if (protectedAppFragment != null) {
            protectedAppFragment = null;
        }
        if (emptyFragment != null) {
            emptyFragment = null;
        }
    }

    /**
     * Replaces the list reference with the loaded one, or with a new empty list when it is null.
     * The loading view is hidden either way, and
     * a null or empty list shows the empty layout.
     */
    private void renderProtectedApps(List<ProtectApp> protectedApps) {
        protectedAppList = protectedApps != null ? protectedApps : new ArrayList<>();
        loadingContainer.setVisibility(View.GONE);
        if (protectedApps == null || protectedApps.size() <= 0) {
            showEmptyLayout();
        } else {
            showProtectedAppLayout();
        }
    }

    /**
     * After the list is replaced, each listener gets onAppAdded with an empty package name, since
     * no single app is named.
     */
    private void onVirusAppsLoaded(List<ProtectApp> virusApps) {
        renderProtectedApps(virusApps);
        for (AppListListener listener : listeners) {
            listener.onAppAdded("");
        }
    }

    /**
     * Must run before any loader starts, because both callbacks post their results through
     * mainHandler.
     */
    private void initHandlersAndListeners() {
        mainHandler = new Handler(Looper.getMainLooper());
        protectedAppListener = new ProtectedAppsCallback(this);
        virusAppsListener = new VirusAppsCallback(this);
    }

    private void findLoadingView() {
        loadingContainer = findViewById(R.id.loading_container);
    }

    /**
     * Only packages that AppStateStore marks protected and that are not already listed get added.
     * Their label and version are stored first. loadAppInfo then returns the icon at index 0 and
     * the label at index 1 for the new entry.
     */
    private void onPackageAdded(String packageName) {
        if (!AppStateStore.isProtected(mContext, packageName)) {
            DebugLog.log("SecurePayMainActivity", "onPackageAdd: " + packageName + " is not protected App.");
            return;
        }
        if (AppChecks.containsProtectedApp(protectedAppList, packageName)) {
            DebugLog.log("SecurePayMainActivity", "onPackageAdd: mProtectedAppList contain " + packageName);
            return;
        }
        AppStateStore.setAppLabel(mContext, packageName, AppChecks.getAppLabel(mContext, packageName));
        AppStateStore.setAppVersion(mContext, packageName, AppChecks.getAppVersion(mContext, packageName));
        Object[] iconAndLabelArray = AppChecks.loadAppInfo(mContext, packageName, true);
        Drawable icon = (Drawable) iconAndLabelArray[0];
        String appLabel = (String) iconAndLabelArray[1];
        protectedAppList.add(new ProtectApp(packageName, icon, appLabel, true));
        for (AppListListener listener : listeners) {
            listener.onAppAdded(packageName);
        }
        // Adding the first app while the empty layout shows switches to the list layout.
        if (emptyState) {
            showProtectedAppLayout();
        }
    }

    /**
     * Removes only the first entry with a matching name. Listeners are told even when nothing
     * matched, and an emptied list shows the empty layout.
     */
    private void onPackageRemoved(String packageName) {
        ProtectApp removed = null;
        for (ProtectApp protectApp : protectedAppList) {
            if (protectApp.getPackageName().equals(packageName)) {
                removed = protectApp;
                break;
            }
        }
        if (removed != null) {
            protectedAppList.remove(removed);
        }
        for (AppListListener listener : listeners) {
            listener.onAppRemoved(packageName);
        }
        if (protectedAppList.size() == 0) {
            showEmptyLayout();
        }
    }

    private void startVirusLoader() {
        ChangeNotifier.INSTANCE.register(virusAppsListener);
        // The running flag makes onResume skip its own redraw while it is set.
        virusAppsListener.setRunning(true);
    }

    private void registerAppListReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("oppo.intent.action.APP_LIST_CHANGED");
        o0.a_2.b(this).c(appListReceiver, filter);
    }

    private void registerPackageReceiver() {
        IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        // Package add and remove broadcasts carry a package: data URI, so without this scheme the
        // filter matches none of them.
        filter.addDataScheme("package");
        mContext.registerReceiver(packageChangeReceiver, filter);
    }

    /**
     * Unlike the other two layouts, this builds a new fragment each time and leaves emptyState
     * unchanged.
     */
    private void showDisabledLayout() {
        if (stopped) {
            DebugLog.log("SecurePayMainActivity", "showDisabledFragment, activity mStopped:" + stopped + ", mEmptyState=" + emptyState);
            return;
        }
        disabledFragment = new DisabledFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, disabledFragment);
        ft.commit();
    }

    private void showEmptyLayout() {
        if (stopped) {
            DebugLog.log("SecurePayMainActivity", "showEmptyLayout, activity mStopped:" + stopped + ", mEmptyState=" + emptyState);
            return;
        }
        // When the core reports enabled but access is not allowed, the disabled layout is shown
        // instead and the cached fragments are dropped.
        if (CoreInitializer.isEnabled() && !PrefsHelper.isAccessAllowed(mContext)) {
            showDisabledLayout();
            releaseFragments();
            return;
        }
        emptyState = true;
        // The cached instance is reused across switches until releaseFragments clears it.
        if (emptyFragment == null) {
            emptyFragment = new EmptyStateFragment();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, emptyFragment);
        ft.commit();
    }

    private void showProtectedAppLayout() {
        if (stopped) {
            DebugLog.log("SecurePayMainActivity", "showProtectedAppLayout, activity mStopped:" + stopped + ", mEmptyState=" + emptyState);
            return;
        }
        if (CoreInitializer.isEnabled() && !PrefsHelper.isAccessAllowed(mContext)) {
            showDisabledLayout();
            releaseFragments();
            return;
        }
        emptyState = false;
        if (protectedAppFragment == null) {
            protectedAppFragment = new ProtectedAppFragment();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, protectedAppFragment);
        ft.commit();
    }

    private void startProtectedAppLoader() {
        ChangeNotifier.INSTANCE.register(protectedAppListener);
        protectedAppListener.setRunning(true);
    }

    private void unregisterAppListReceiver() {
        o0.a_2.b(this).e(appListReceiver);
    }

    private void unregisterPackageReceiver() {
        // Unregistering a receiver that is not registered throws, and the error here is only
        // logged.
        try {
            mContext.unregisterReceiver(packageChangeReceiver);
        } catch (Exception e) {
            AppLogger.error(e.getMessage());
        }
    }

    public void refreshProtectedFragment() {
        if (protectedAppFragment != null) {
            protectedAppFragment.refresh();
        }
    }

    @Override
    public List<ProtectApp> getProtectedApps() {
        return protectedAppList;
    }

    @Override
    public void removeListener(AppListListener listener) {
        listeners.remove(listener);
    }

    public boolean isPermissionRequested() {
        return permissionRequested;
    }

    @Override
    public void addListener(AppListListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setPermissionRequested(boolean permissionRequested) {
        this.permissionRequested = permissionRequested;
    }

    private final BroadcastReceiver packageChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The package name comes from the scheme-specific part of the package: URI, and
            // broadcasts without one are ignored.
            if (intent == null || intent.getData() == null) {
                DebugLog.log("SecurePayMainActivity", "package receive: intent or getData is empty.");
                return;
            }
            String packageName = intent.getData().getEncodedSchemeSpecificPart();
            if (TextUtils.isEmpty(packageName)) {
                DebugLog.log("SecurePayMainActivity", "package receive: packageName is empty.");
                return;
            }
            // An app update arrives as a removal and an addition, both with EXTRA_REPLACING set.
            // Skipping them keeps the updated app listed instead of removing and re-adding it.
            if (IntentUtil.getBooleanExtra(intent, "android.intent.extra.REPLACING", false)) {
                DebugLog.log("SecurePayMainActivity", "package receive: " + packageName + "  is replacing.");
                return;
            }
            if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
                onPackageAdded(packageName);
            } else if ("android.intent.action.PACKAGE_REMOVED".equals(intent.getAction())) {
                onPackageRemoved(packageName);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleEntrance(getIntent());
        setContentView(R.layout.secure_pay_main_preference);
        WindowStyler.apply(this);
        applyBottomPadding(findViewById(R.id.fragment_container));
        // After recreation the restored fragment is removed, so the layout is rebuilt from the
        // loader's result rather than from the old state.
        if (savedInstanceState != null) {
            permissionRequested = savedInstanceState.getBoolean("permission_key", false);
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }
        // Order matters here. renderProtectedApps hides loadingContainer, and the loader callback
        // posts through mainHandler, so both must exist before startProtectedAppLoader.
        findLoadingView();
        registerPackageReceiver();
        registerAppListReceiver();
        initHandlersAndListeners();
        startProtectedAppLoader();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.log("SecurePayMainActivity", "onDestroy");
        unregisterPackageReceiver();
        // Must unregister through the same object that registerAppListReceiver used.
        unregisterAppListReceiver();
        ScanController.stopScan(this);
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        if (firstEnter) {
            firstEnter = false;
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // A missing LocationManager is treated as location being off.
            boolean isLocationDisabled = locationManager == null || !locationManager.isLocationEnabled();
            // The prompt appears if the core is disabled, the permission is missing, or location
            // is off.
            if (!CoreInitializer.isEnabled() || !PermissionChecker.hasPermission(this) || isLocationDisabled) {
                LocationPrompt.show(this);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any result, whatever its code, ends the pending request.
        permissionRequested = false;
        DebugLog.log("SecurePayMainActivity", "requestCode=" + requestCode);
        if (requestCode == 1003) {
            // Only the first result is checked, and an empty grantResults, as from a cancelled
            // request, counts as denied.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                DebugLog.log("SecurePayMainActivity", "permission is granted");
                if (protectedAppFragment != null) {
                    protectedAppFragment.onPermissionGranted();
                }
            } else {
                DebugLog.log("SecurePayMainActivity", "permission is not granted");
                if (protectedAppFragment != null) {
                    protectedAppFragment.onPermissionDenied();
                }
            }
        } else if (requestCode == 1001) {
            if (protectedAppFragment != null) {
                protectedAppFragment.onSettingsResult(this);
            }
        } else if (requestCode == 1002 && protectedAppFragment != null) {
            protectedAppFragment.onPermissionGranted();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        stopped = false;
        // While a loader is running, its callback will draw the layout. Otherwise the current list
        // chooses the layout, which also redraws any switch skipped while the activity was
        // stopped.
        if (!virusAppsListener.isRunning() && !protectedAppListener.isRunning()) {
            if (AppChecks.isListEmpty(getProtectedApps())) {
                showEmptyLayout();
            } else {
                showProtectedAppLayout();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("permission_key", permissionRequested);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * Reads the activity through getActivityRef, getting null once it is gone, and posts the list
     * onto mainHandler so rendering runs on the main looper.
     */
    private static class ProtectedAppsCallback extends AppListCallback {
        public ProtectedAppsCallback(SecurePayMainActivity activity) {
            super(activity);
        }

        private static void applyProtectedApps(SecurePayMainActivity activity, List<ProtectApp> protectedApps) {
            activity.renderProtectedApps(protectedApps);
        }

        @Override
        public void onAppListLoaded(List<ProtectApp> protectedApps) {
            SecurePayMainActivity activity = (SecurePayMainActivity) getActivityRef().get();
            if (activity != null) {
                activity.mainHandler.post(() -> applyProtectedApps(activity, protectedApps));
            }
        }
    }

    /**
     * Same as ProtectedAppsCallback, except that the result goes through onVirusAppsLoaded, which
     * also notifies the listeners.
     */
    private static class VirusAppsCallback extends AppListCallback {
        public VirusAppsCallback(SecurePayMainActivity activity) {
            super(activity);
        }

        private static void applyVirusApps(SecurePayMainActivity activity, List<ProtectApp> virusApps) {
            activity.onVirusAppsLoaded(virusApps);
        }

        @Override
        public void onAppListLoaded(List<ProtectApp> virusApps) {
            SecurePayMainActivity activity = (SecurePayMainActivity) getActivityRef().get();
            if (activity != null) {
                activity.mainHandler.post(() -> applyVirusApps(activity, virusApps));
            }
        }
    }

    /**
     * Non-static so it can call startVirusLoader, and each app-list-changed broadcast registers
     * the virus callback again.
     */
    class AppListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            startVirusLoader();
        }
    }
}
