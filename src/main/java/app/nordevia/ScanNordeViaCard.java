/*
 * Drives a card through NordeViaManager as a scan result is handled: a risk card when a security
 * list arrives, a fixing card with progress while a single item is fixed, and a fixed card that
 * dismisses itself. onScanStart starts the fix and schedules the fixing card 300 ms later. For a
 * non-NordeVia item, onScanRecovery either shows the fixing card at 100 at once if it has not
 * appeared yet, or lets it stay about 800 ms before moving to 100 and then to the fixed card. All
 * delays run on one lazily created background Handler, and cancelPendingTasks drops them together
 * with the card.
 */
package app.nordevia;

import android.content.Context;
import android.os.Handler;

import com.oplus.pantanal.seedling.bean.SeedlingIntent;
import com.oplus.pantanal.seedling.bean.SeedlingIntentFlagEnum;
import com.oplus.pantanal.seedling.update.SeedlingCardOptions;
import com.oplus.securepay.SecurityScanService;
import com.oplus.securepay.util.PhoneManagerMetaDataUtil;
import com.oplus.securepay.util.SecurePayLog;

import app.security.SecurityItem;

import java.util.List;

import app.securepay.main.ResourceIds;
import app.securepay.main.PluralIds;

import org.json.JSONObject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ScanNordeViaCard extends FluidCardBase {
    public static final Companion Companion = new Companion(null);

    /**
     * Holds the handler from ScanHandlerFactory; the background thread starts on the first
     * getHandler call, not at construction.
     */
    private final Lazy handler = LazyKt.lazy(ScanHandlerFactory.INSTANCE);
    /**
     * One shared Runnable, so hasCallbacks and removeCallbacks can find the pending fixing-card
     * post; it reads the security list when it runs, not when it is posted.
     */
    private final Runnable recoveryTask;
    /**
     * Wall-clock time the last fix started, or -1 after cancelPendingTasks; onScanRecovery
     * measures its delay from it.
     */
    private long lastScanTime;

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    public ScanNordeViaCard(Context context, ScanUIManager manager, boolean enabled) {
        super(context, manager, enabled);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(manager, "manager");
        this.recoveryTask = () -> ScanNordeViaCard.recoveryTask$lambda$0(this);
    }

    /**
     * Shows the fixing card at progress 0, and only if a security list is still set.
     */
    private static final void recoveryTask$lambda$0(ScanNordeViaCard this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        List list = this$0.getSecurityList();
        if (list != null) {
            this$0.showFixingCard(list, 0);
        }
    }

    private static final void onScanRecovery$lambda$1(ScanNordeViaCard this$0, List it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(it, "$it");
        this$0.showFixedCard(it);
    }

    /**
     * Second step of the slow path: progress jumps to 100, then the fixed card follows 1 s later
     * on the same handler.
     */
    private static final void onScanRecovery$lambda$2(ScanNordeViaCard this$0, List it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(it, "$it");
        this$0.updateFixingCard(it, 100);
        Handler handler = this$0.getHandler();
        if (handler != null) {
            handler.postDelayed(() -> {
                ScanNordeViaCard.onScanRecovery$lambda$2$lambda$1(this$0, it);
            }, 1000L);
        }
    }

    private static final void onScanRecovery$lambda$2$lambda$1(ScanNordeViaCard this$0, List it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(it, "$it");
        this$0.showFixedCard(it);
    }

    /**
     * Starts a new card with the data wrapped in initData, unlike updateFixingCard, which pushes
     * bare data to the card already shown.
     */
    private final void showFixingCard(List list, int progress) {
        SecurePayLog.info("ScanUINordeVia", "[showFixingCard] " + progress);
        SeedlingCardOptions cardOptions = new SeedlingCardOptions();
        cardOptions.setPageId("pages/fix");
        cardOptions.setRequestHideStatusBar(false);
        cardOptions.setMilestone(true);
        cardOptions.setGrade(4);
        SeedlingIntent intent = new SeedlingIntent(System.currentTimeMillis(), "pantanal.intent.business.app.system.PAY_SCAN", SeedlingIntentFlagEnum.START, buildFixingCardData(list, progress, true), cardOptions);
        NordeViaManager.Companion.getOrCreate(getContext()).showCard(intent);
    }

    /**
     * The page comes from getRiskPageId; remind type 11 is set only on this card.
     */
    private final void showRiskCard(List list) {
        SecurePayLog.info("ScanUINordeVia", "[showRiskCard]");
        SeedlingCardOptions cardOptions = new SeedlingCardOptions();
        cardOptions.setPageId(getRiskPageId(list));
        cardOptions.setRequestHideStatusBar(false);
        cardOptions.setMilestone(true);
        cardOptions.setRemindType(11);
        cardOptions.setGrade(4);
        SeedlingIntent intent = new SeedlingIntent(System.currentTimeMillis(), "pantanal.intent.business.app.system.PAY_SCAN", SeedlingIntentFlagEnum.START, buildRiskCardData(list), cardOptions);
        NordeViaManager.Companion.getOrCreate(getContext()).showCard(intent);
    }

    /**
     * Pushes the fixed title and the first item's summary, with progress hidden, onto the card
     * already shown, then asks the manager to dismiss it after 3 s.
     */
    private final void showFixedCard(List list) {
        SecurePayLog.info("ScanUINordeVia", "[showFixedCard]");
        SeedlingCardOptions cardOptions = new SeedlingCardOptions();
        cardOptions.setPageId("pages/fix");
        cardOptions.setRequestHideStatusBar(false);
        cardOptions.setMilestone(true);
        cardOptions.setGrade(4);
        JSONObject cardData = buildFixedCardData(list);
        NordeViaManager.Companion.getOrCreate(getContext()).update(cardData, cardOptions);
        NordeViaManager.Companion.getOrCreate(getContext()).dismissCardDelay(3000L);
    }

    private final void updateFixingCard(List list, int progress) {
        SecurePayLog.info("ScanUINordeVia", "[updateFixingCard] " + progress);
        SeedlingCardOptions cardOptions = new SeedlingCardOptions();
        cardOptions.setPageId("pages/fix");
        cardOptions.setRequestHideStatusBar(false);
        cardOptions.setMilestone(true);
        cardOptions.setGrade(4);
        JSONObject cardData = buildFixingCardData(list, progress, false);
        NordeViaManager.Companion.getOrCreate(getContext()).update(cardData, cardOptions);
    }

    /**
     * Resets every stage: it dismisses the card, drops every queued callback and message on the
     * handler (a null token matches all), and marks lastScanTime unset with -1.
     */
    private final void cancelPendingTasks() {
        NordeViaManager.Companion.getOrCreate(getContext()).dismissCard();
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacksAndMessages((Object) null);
        }
        this.lastScanTime = -1;
    }

    private final JSONObject buildFixedCardData(List list) {
        try {
            JSONObject data = new JSONObject();
            String title = getContext().getResources().getString(ResourceIds.fixedCardTitle);
            data.put("title", title);
            // Only the first item is read; the list must be non-empty or get(0) throws, and
            // sneakyThrow passes that on.
            data.put("message", ((SecurityItem) list.get(0)).getScanResult().getSummary());
            data.put("showProgress", false);
            return data;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private final JSONObject buildFixingCardData(List list, int progress, boolean isCreate) {
        try {
            JSONObject object = new JSONObject();
            String title = getContext().getResources().getString(ResourceIds.fixingCardTitle);
            object.put("title", title);
            object.put("message", ((SecurityItem) list.get(0)).getScanResult().getDisplayName());
            object.put("progress", progress);
            object.put("showProgress", true);
            if (isCreate) {
                // On create, the fields nest under initData, e.g.
                // {initData:{title,message,progress:0,showProgress:true}}; updates send the bare
                // object.
                object = new JSONObject().put("initData", object);
                Intrinsics.checkNotNull(object);
            }
            return object;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private final JSONObject buildRiskCardData(List list) {
        try {
            JSONObject data = new JSONObject();
            String title = getContext().getResources().getString(ResourceIds.riskCardTitle);
            data.put("title", title);
            // One item shows its display name, and its button reads the fix string for NordeVia
            // items or the item's result title otherwise; any other count, including zero, shows a
            // plural count string with the fix button.
            if (list.size() == 1) {
                data.put("message", ((SecurityItem) list.get(0)).getScanResult().getDisplayName());
                SecurityItem item = (SecurityItem) list.get(0);
                data.put("fix", item.isNordeVia() ? getContext().getResources().getString(ResourceIds.fixButtonText) : item.getScanResult().getTitle());
            } else {
                data.put("message", getContext().getResources().getQuantityString(PluralIds.riskCount, list.size(), Integer.valueOf(list.size())));
                data.put("fix", getContext().getResources().getString(ResourceIds.fixButtonText));
            }
            int entranceKey = 4;
            data.put("entranceKey", entranceKey);
            // The package name is read from SecurityScanService's last app package at build time.
            data.put("entrancePackageNameKey", SecurityScanService.getLastAppPackage());
            JSONObject initData = new JSONObject().put("initData", data);
            Intrinsics.checkNotNullExpressionValue(initData, "put(...)");
            return initData;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * A single non-NordeVia item gets pages/call; any other case, including an empty list, gets
     * pages/phoneManagerLaunch when phone-manager start-up is supported and pages/launch
     * otherwise.
     */
    private final String getRiskPageId(List list) {
        if (list.size() == 1) {
            if (!((SecurityItem) list.get(0)).isNordeVia()) {
                return "pages/call";
            }
            if (PhoneManagerMetaDataUtil.isSupportStartUpSecurePay(getContext())) {
                return "pages/phoneManagerLaunch";
            }
        } else {
            if (PhoneManagerMetaDataUtil.isSupportStartUpSecurePay(getContext())) {
                return "pages/phoneManagerLaunch";
            }
        }
        return "pages/launch";
    }

    @Override
    public void onScanStart() {
        List<SecurityItem> list = getSecurityList();
        if (list == null) {
            return;
        }
        // For any non-null list, earlier cards and posts are cleared first; only a single item not
        // flagged isNordeVia goes on to a fix.
        if (list.size() == 1) {
            cancelPendingTasks();
            if (!((SecurityItem) list.get(0)).isNordeVia()) {
                Handler handler = getHandler();
                if (handler != null) {
                    // The fixing card appears 300 ms after the fix starts, unless onScanRecovery
                    // removes this post first.
                    handler.postDelayed(this.recoveryTask, 300L);
                }
                this.lastScanTime = System.currentTimeMillis();
                ((SecurityItem) list.get(0)).fix(3);
                // setActive(false) asks the manager to dispatch its recovery event.
                setActive(false);
            }
        } else {
            cancelPendingTasks();
        }
    }

    @Override
    public void onVisibilityChanged(boolean isForeground) {
        super.onVisibilityChanged(isForeground);
        // Any visibility change, either way, ends the sequence and dismisses the card.
        cancelPendingTasks();
    }

    @Override
    public void setSecurityList(List securityList) {
        Intrinsics.checkNotNullParameter(securityList, "securityList");
        super.setSecurityList(securityList);
        // Every set shows a fresh risk card, even for the same list.
        showRiskCard(securityList);
    }

    @Override
    public void onScanRecovery() {
        super.onScanRecovery();
        List list = getSecurityList();
        if (list != null) {
            // Only non-NordeVia items go through the fixing stage; NordeVia items just reach the
            // log below.
            if (!((SecurityItem) list.get(0)).isNordeVia()) {
                Handler handler = getHandler();
                boolean hasPendingRecovery = false;
                if (handler != null && handler.hasCallbacks(this.recoveryTask)) {
                    hasPendingRecovery = true;
                }
                // Recovery arrived within 300 ms of the start, so the fixing card never appeared:
                // it is shown at 100 directly, and the fixed card follows 500 ms later.
                if (hasPendingRecovery) {
                    Handler handler2 = getHandler();
                    if (handler2 != null) {
                        handler2.removeCallbacks(this.recoveryTask);
                    }
                    showFixingCard(list, 100);
                    Handler handler3 = getHandler();
                    if (handler3 != null) {
                        handler3.postDelayed(() -> {
                            ScanNordeViaCard.onScanRecovery$lambda$1(this, list);
                        }, 500L);
                    }
                } else {
                    // Keeps the fixing card up about 800 ms after it appeared at lastScanTime +
                    // 300; e.g. a start at 0 and recovery at 500 give 800 - 200 = 600, firing at
                    // 1100. A negative result, as when lastScanTime is -1, runs without waiting.
                    long delayTime = 800L - (System.currentTimeMillis() - (this.lastScanTime + 300L));
                    SecurePayLog.info("ScanUINordeVia", "[onScanRecovery] delayTime: " + delayTime);
                    Handler handler4 = getHandler();
                    if (handler4 != null) {
                        handler4.postDelayed(() -> {
                            ScanNordeViaCard.onScanRecovery$lambda$2(this, list);
                        }, delayTime);
                    }
                }
            }
        }
        SecurePayLog.info("ScanUINordeVia", "[onScanRecovery] " + getSecurityList());
    }

    private final Handler getHandler() {
        return (Handler) this.handler.getValue();
    }

    // Rethrows checked JSON exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The return type is never produced; it lets callers write throw sneakyThrow(t) so the
        // compiler treats the branch as ending, while the unchecked cast under erasure lets any
        // Throwable through.
        throw (T) thrown;
    }
}
