/*
 * Routes scan lifecycle events to one UI surface chosen from the device state. initUIList keeps
 * exactly one FluidCardBase in uiList, a fluid cloud card, a live update notification or a
 * fallback presenter, and each dispatch method wraps its event in a one-argument action that
 * dispatchToUi applies under lock to every UI in that list. scanResults holds the last discovered
 * list; most events clear it, and hasScanResults reports whether it is non-empty. The bound
 * SecurityScanService is kept only for stopScan and stopScanService. A shared instance is created
 * on demand by Companion.getOrCreate from the application context.
 */
package app.nordevia;

import android.app.Service;
import android.content.Context;

import com.oplus.pantanal.seedling.util.SeedlingTool;
import com.oplus.securepay.SecurityScanService;
import com.oplus.securepay.util.NotificationPermissionUtils;
import com.oplus.securepay.util.SecurePayLog;
import com.oplus.securepay.util.ThreadPoolUtil;

import features.FeatureSupport;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Reflection;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class ScanUIManager {

    /**
     * Shared instance read and written only through getInstance and setInstance; null until
     * getOrCreate or setInstance assigns it.
     */
    private static ScanUIManager instance;
    private final Context context;
    /**
     * The UIs that every dispatch reaches; replaced only inside initUIList while holding lock.
     */
    private final CopyOnWriteArrayList<FluidCardBase> uiList;
    /**
     * Guards both rebuilding uiList and dispatching to it, so an event never reaches a list that
     * is halfway replaced.
     */
    private final Object lock;
    /**
     * Both Lazy flags are computed on first read and cached for the life of this manager, so later
     * changes in reported support are not seen.
     */
    private final Lazy nordeViaSupported;
    private final Lazy liveUpdateSupported;
    public static final Companion Companion = new Companion(null);
    private SecurityScanService scanService;
    /**
     * Mutable copy of the last discovery list; null until dispatchScanDiscovery first runs, then
     * emptied in place rather than set back to null by most other events.
     */
    private List scanResults;
    /**
     * showFluid and supportLiveUpdate record the choice behind the current uiList; they start
     * true, but the first initUIList rebuilds anyway because the list is still empty.
     */
    private boolean showFluid;
    private boolean supportLiveUpdate;

    private final class SupportCheck extends Lambda implements Function0 {

        SupportCheck() {
            super(0);
        }

        private static final void requestFluidSupport(ScanUIManager scanUIManager, BooleanRef booleanRef, CountDownLatch countDownLatch) {
            Intrinsics.checkNotNullParameter(scanUIManager, "this$0");
            Intrinsics.checkNotNullParameter(booleanRef, "$isSupport");
            Intrinsics.checkNotNullParameter(countDownLatch, "$countDownLatch");
            SeedlingTool.isSupportNordeVia(scanUIManager.getContext(), new SupportCallback(booleanRef, countDownLatch));
        }

        @Override
        public final Boolean invoke() {
            try {
                if (!FeatureSupport.supportsFluidEntry()) {
                    return false;
                }
                BooleanRef booleanRef = new BooleanRef();
                CountDownLatch countDownLatch = new CountDownLatch(1);
                final ScanUIManager manager = ScanUIManager.this;
                // The query runs on a worker thread; wait at most 2 seconds for its answer.
                ThreadPoolUtil.execute(() -> requestFluidSupport(manager, booleanRef, countDownLatch));
                // If no answer arrives within 2000 ms the wait simply returns and
                // booleanRef.element keeps its default false, so a slow query counts as
                // unsupported; an interrupt during the wait is rethrown through sneakyThrow.
                countDownLatch.await(2000L, TimeUnit.MILLISECONDS);
                return booleanRef.element;
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }

        // Rethrows checked exceptions (such as InterruptedException) without declaring them.
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Builds the initial UI right away, which on first use reads the fluid support Lazy and can
     * block the calling thread for up to 2 seconds.
     */
    public ScanUIManager(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.uiList = new CopyOnWriteArrayList();
        this.lock = new Object();
        this.nordeViaSupported = LazyKt.lazy(new SupportCheck());
        this.liveUpdateSupported = LazyKt.lazy(LiveUpdateSupport.INSTANCE);
        this.showFluid = true;
        this.supportLiveUpdate = true;
        initUIList();
    }

    /**
     * Applies the action to each UI in list order; holding lock makes a concurrent initUIList wait
     * until every UI has received the event.
     */
    private final void dispatchToUi(Function1 action) {
        synchronized (this.lock) {
            for (FluidCardBase fluidCardBase : this.uiList) {
                Intrinsics.checkNotNull(fluidCardBase);
                action.invoke(fluidCardBase);
            }
            Unit unit = Unit.INSTANCE;
        }
    }

    private final boolean isNordeViaSupported() {
        return ((Boolean) this.nordeViaSupported.getValue()).booleanValue();
    }

    private final boolean isLiveUpdateSupported() {
        return ((Boolean) this.liveUpdateSupported.getValue()).booleanValue();
    }

    public final void dispatchFoundRisk() {
        SecurePayLog.debugTagged("ScanUIManager", "[dispatchFoundRisk]");
        // Most events empty the previous results before notifying the UIs, so hasScanResults turns
        // false; the scan-ignored, system-root and click dispatches leave them as they are.
        List list = this.scanResults;
        if (list != null) {
            list.clear();
        }
        dispatchToUi(FoundRiskDispatch.INSTANCE);
    }

    public final void dispatchPayAppExit(boolean show) {
        List list = this.scanResults;
        if (list != null) {
            list.clear();
        }
        SecurePayLog.debugTagged("ScanUIManager", "[dispatchPayAppExit]");
        dispatchToUi(new PayAppExitDispatch(show));
    }

    public final void dispatchScanDiscovery(List securityList) {
        Intrinsics.checkNotNullParameter(securityList, "securityList");
        SecurePayLog.debugTagged("ScanUIManager", "[dispatchScanDiscovery] " + securityList.size());
        // Stores a separate copy, so later clears here do not empty the list the caller passed,
        // which the UIs receive unchanged.
        this.scanResults = CollectionsKt.toMutableList(securityList);
        dispatchToUi(new ScanDiscoveryDispatch(securityList));
    }

    public final void dispatchScanEnd() {
        List list = this.scanResults;
        if (list != null) {
            list.clear();
        }
        SecurePayLog.debugTagged("ScanUIManager", "[dispatchScanEnd]");
        dispatchToUi(ScanEndDispatch.INSTANCE);
    }

    public final void dispatchScanIgnored() {
        SecurePayLog.debugTagged("ScanUIManager", "[dispatchScanIgnored]");
        dispatchToUi(ScanIgnoredDispatch.INSTANCE);
    }

    public final void dispatchScanRecovery() {
        SecurePayLog.debugTagged("ScanUIManager", "[dispatchScanRecovery]");
        List list = this.scanResults;
        if (list != null) {
            list.clear();
        }
        dispatchToUi(ScanRecoveryDispatch.INSTANCE);
    }

    public final void bindScanService(SecurityScanService service) {
        Intrinsics.checkNotNullParameter(service, "service");
        this.scanService = service;
        // Re-runs the UI choice with the current power save and notification state; the list is
        // rebuilt only if that choice differs from the recorded one.
        initUIList();
    }

    public final void unbindScanService() {
        List list = this.scanResults;
        if (list != null) {
            list.clear();
        }
        // Dropping the reference turns stopScan and stopScanService into no-ops until the next
        // bindScanService.
        this.scanService = null;
        dispatchToUi(ServiceStopDispatch.INSTANCE);
    }

    public final void dispatchScanStart(String appPackName) {
        Intrinsics.checkNotNullParameter(appPackName, "appPackName");
        List list = this.scanResults;
        if (list != null) {
            list.clear();
        }
        SecurePayLog.debugTagged("ScanUIManager", "[dispatchScanStart]");
        dispatchToUi(new ScanStartDispatch(appPackName));
    }

    public final void dispatchSystemRoot(String appPackName) {
        Intrinsics.checkNotNullParameter(appPackName, "appPackName");
        SecurePayLog.debugTagged("ScanUIManager", "[dispatchSystemRoot]");
        dispatchToUi(new SystemRootDispatch(appPackName));
    }

    public final Context getContext() {
        return this.context;
    }

    public final boolean hasScanResults() {
        Collection list = this.scanResults;
        // True only when results exist and are non-empty; for example after a discovery of 3 items
        // it is true, and after any clearing event it is false.
        return !(list == null || list.isEmpty());
    }

    public final void initUIList() {
        synchronized (this.lock) {
            boolean isPowerSaving = FeatureSupport.isPowerSaveModeOn(this.context);
            boolean showLiveUpdate = true;
            // The fluid card needs both the cached support answer and power save mode off.
            boolean showFluidCard = isNordeViaSupported() && !isPowerSaving;
            // Live update needs power save off, no fluid card, feature support and enabled
            // notifications. Example: a supported device in power save gives both flags false, so
            // the fallback presenter is chosen.
            if (isPowerSaving || showFluidCard || !isLiveUpdateSupported() || !NotificationPermissionUtils.areNotificationsEnabled(this.context)) {
                showLiveUpdate = false;
            }
            SecurePayLog.info("ScanUIManager", "showFluid = " + showFluidCard + ", isSupportLiveUpdate = " + isLiveUpdateSupported());
            // Rebuilds only on the first call or when either choice changed; otherwise the
            // existing UI instance and its state are kept.
            if (this.uiList.isEmpty() || showFluidCard != this.showFluid || showLiveUpdate != this.supportLiveUpdate) {
                this.uiList.clear();
                // Exactly one UI is kept: the fluid cloud card, else the live update notification, else the fallback.
                if (showFluidCard) {
                    CopyOnWriteArrayList copyOnWriteArrayList = this.uiList;
                    Context applicationContext = this.context.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                    copyOnWriteArrayList.add(new ScanNordeViaCard(applicationContext, this, showFluidCard));
                } else if (showLiveUpdate) {
                    CopyOnWriteArrayList copyOnWriteArrayList2 = this.uiList;
                    Context applicationContext2 = this.context.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(applicationContext2, "getApplicationContext(...)");
                    copyOnWriteArrayList2.add(new ScanLiveUpdateNotification(applicationContext2, this, showLiveUpdate));
                } else {
                    CopyOnWriteArrayList copyOnWriteArrayList3 = this.uiList;
                    Context applicationContext3 = this.context.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(applicationContext3, "getApplicationContext(...)");
                    copyOnWriteArrayList3.add(new RiskDialogPresenter(applicationContext3, this, showFluidCard));
                }
                // Recording the choice lets the next call compare against it and skip an identical
                // rebuild.
                this.showFluid = showFluidCard;
                this.supportLiveUpdate = showLiveUpdate;
            }
            String string = "[initUIList]:  " + isNordeViaSupported() + " " + isPowerSaving;
            SecurePayLog.debugTagged("ScanUIManager", string);
            Unit unit = Unit.INSTANCE;
        }
    }

    public final void dispatchFixClick() {
        SecurePayLog.debugTagged("ScanUIManager", "[onFixClick]");
        dispatchToUi(FixClickDispatch.INSTANCE);
    }

    public final void stopScan() {
        SecurityScanService securityScanService = this.scanService;
        if (securityScanService != null) {
            // Asks the service to finish through a message, whereas stopScanService stops it
            // directly with stopSelf.
            securityScanService.sendExitMessage();
        }
    }

    public final void stopScanService() {
        Service service = this.scanService;
        if (service != null) {
            service.stopSelf();
        }
    }

    public static final ScanUIManager getInstance() {
        return instance;
    }

    public static final void setInstance(ScanUIManager manager) {
        instance = manager;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Double-checked creation: the method is synchronized and the inner block also locks on
         * the class object. The manager is built from the application context, so it holds that
         * rather than the caller's context.
         */
        public final synchronized ScanUIManager getOrCreate(Context context) {
            ScanUIManager manager;
            Intrinsics.checkNotNullParameter(context, "context");
            manager = ScanUIManager.getInstance();
            if (manager == null) {
                synchronized (Reflection.getOrCreateKotlinClass(ScanUIManager.class)) {
                    manager = ScanUIManager.getInstance();
                    if (manager == null) {
                        Context applicationContext = context.getApplicationContext();
                        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                        manager = new ScanUIManager(applicationContext);
                        ScanUIManager.setInstance(manager);
                    }
                }
            }
            return manager;
        }
    }
}
