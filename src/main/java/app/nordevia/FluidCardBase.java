/*
 * Abstract base for scan-result cards. It keeps the Android context, a ScanUIManager that receives
 * scan events, and the security list and package name that callers push in through setters.
 * Lifecycle hooks are empty, so a subclass overrides only the ones it reacts to.
 */
package app.nordevia;

import android.content.Context;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public abstract class FluidCardBase {
    private final Context context;

    private final boolean enabled;

    private final ScanUIManager manager;
    /**
     * Null until setSecurityList runs; subclasses read it through getSecurityList and must handle
     * null.
     */
    private List securityList;
    private String appPackName;

    public FluidCardBase(Context context, ScanUIManager manager, boolean enabled) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(manager, "manager");
        this.context = context;
        this.manager = manager;
        this.enabled = enabled;
    }

    public final Context getContext() {
        return this.context;
    }

    protected final String getAppPackName() {
        return this.appPackName;
    }

    protected final List getSecurityList() {
        return this.securityList;
    }

    /**
     * true asks the manager to dispatch the ignored event, false the recovery event.
     */
    public final void setActive(boolean active) {
        if (active) {
            this.manager.dispatchScanIgnored();
        } else {
            this.manager.dispatchScanRecovery();
        }
    }

    public void onDetach() {
    }

    public void onHide() {
    }

    public void onPrepare() {
    }

    public void onResume() {
    }

    public void onScanRecovery() {
    }

    public void onScanStart() {
    }

    public void onVisibilityChanged(boolean visible) {
    }

    public void setAppPackName(String appPackName) {
        Intrinsics.checkNotNullParameter(appPackName, "appPackName");
        this.appPackName = appPackName;
    }

    public void setSecurityList(List securityList) {
        Intrinsics.checkNotNullParameter(securityList, "securityList");
        this.securityList = securityList;
    }

    /**
     * Same effect as setAppPackName in this base; both are open, so a subclass can treat an update
     * apart from a first set.
     */
    public void updateAppPackName(String appPackName) {
        Intrinsics.checkNotNullParameter(appPackName, "appPackName");
        this.appPackName = appPackName;
    }

    public final void startManager() {
        this.manager.stopScan();
    }

    public final void stopManager() {
        this.manager.stopScanService();
    }
}
