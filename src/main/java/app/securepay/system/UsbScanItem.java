/*
 * USB risk item: it flags the device as at risk when the battery reports USB charging while
 * sys.usb.config exposes ptp, or exposes mtp with the unlocked flag set. scanItem registers three
 * listeners before it evaluates anything, and onDetach removes them: a settings observer, a system
 * USB_STATE receiver and a local USB_UNPLUGGED receiver. Those listeners then move the risk state
 * after the scan. Unplugging, a reset setting or a 1000 ms timeout started by the fix action marks
 * the item FIXED. All such state changes hold the UsbScanItem monitor, and they run on the main
 * looper while scanItem runs on the scan thread.
 */
package app.securepay.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.securepay.check.SecurePayActions;
import app.securepay.main.AppStatus;
import app.securepay.main.ResourceIds;
import app.securepay.main.RiskDialogWrapper;
import app.security.SecurityCategory;
import app.security.SecurityItem;

import app.platform.PlatformException;

import com.oplus.securepay.scan.RiskFixState;
import com.oplus.securepay.scan.ScanItemBase;
import com.oplus.securepay.scan.ScanSessionHolder;
import com.oplus.securepay.scan.ScanTypeBase;
import com.oplus.securepay.secondaryhome.SecondaryHomeRiskDialog;
import com.oplus.securepay.util.SecurePayLog;
import com.oplus.securepay.util.SecurePayIntents;
import com.oplus.securepay.util.SecurePayUtils;
import com.oplus.securepay.util.SystemCompat;

import event.EventParams;
import event.EventReporter;

import kotlin.Pair;

import java.util.HashMap;

public class UsbScanItem extends SecurityItem {
    /**
     * Guards registerListeners and unregisterListeners so each runs once per cycle; it flips
     * before the try, so a partial failure still leaves it true and the next unregister attempts
     * all three removals.
     */
    private boolean registered;
    /**
     * Last unlocked extra seen, seeded from the sticky USB_STATE intent in registerListeners and
     * updated by every USB_STATE broadcast; isUsbAvailable only accepts mtp when this is true.
     */
    private boolean unlocked = false;
    /**
     * Main-looper handler for the unplug timeout: message 1 marks the item FIXED under the item
     * monitor, and every message is consumed because the callback always returns true.
     */
    private final Handler unplugHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 1) {
                SecurePayLog.debugTagged("UsbPlugging", "handleMessage, MSG_USB_UNPLUGGED timeout");
                synchronized (UsbScanItem.this) {
                    UsbScanItem.this.updateRiskState(null, RiskFixState.FIXED);
                }
            }
            return true;
        }
    });
    /**
     * Reacts to changes of the usb_remeber_selection system setting, with callbacks delivered on
     * the main looper.
     */
    private ContentObserver usbSettingObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            RiskFixState riskFixState;
            // A missing setting reads as the default 0, so it counts as FIXED just like an
            // explicit 0; any other value is UNTREATED.
            if (Settings.System.getInt(UsbScanItem.this.context.getContentResolver(), "usb_remeber_selection", 0) == 0) {
                riskFixState = RiskFixState.FIXED;
            } else {
                riskFixState = RiskFixState.UNTREATED;
            }
            SecurePayLog.debugTagged("UsbPlugging", "onChange, newState=" + riskFixState);
            synchronized (UsbScanItem.this) {
                // A cleared setting cancels any pending unplug timeout, since the item is already
                // FIXED and the delayed message would only repeat that.
                if (riskFixState == RiskFixState.FIXED) {
                    UsbScanItem.this.unplugHandler.removeMessages(1);
                } else {
                    // A prebuilt result is replaced with an unsafe UsbScanTask so the displayed
                    // result matches the new UNTREATED state.
                    if (UsbScanItem.this.getScanResult().isPrebuilt()) {
                        UsbScanItem usbScanItem = UsbScanItem.this;
                        usbScanItem.setScanResult(new UsbScanTask(usbScanItem.context, UsbScanItem.this, false, null));
                    }
                    // The risk service is started only while a scan session tag exists; the tag
                    // travels as extra_key_app_pkg, and the intent is limited to this app's
                    // package.
                    String sessionTag = ScanSessionHolder.getSessionTag();
                    if (sessionTag != null) {
                        Intent intent = new Intent();
                        intent.setPackage(UsbScanItem.this.context.getPackageName());
                        intent.putExtra("extra_key_app_pkg", sessionTag);
                        intent.setAction(SecurePayActions.getScanRiskAction(UsbScanItem.this.context));
                        UsbScanItem.this.context.startService(intent);
                    }
                    if (UsbScanItem.this.riskView != null) {
                        UsbScanItem.this.riskView.refreshRiskState(RiskFixState.UNTREATED);
                    }
                }
                // Runs for both outcomes after the branch-specific work, still inside the monitor.
                UsbScanItem.this.updateRiskState(null, riskFixState);
            }
        }
    };
    /**
     * Shared by two registrations: the system USB_STATE receiver and the LocalBroadcastManager
     * USB_UNPLUGGED receiver.
     */
    private BroadcastReceiver usbReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "android.hardware.usb.action.USB_STATE")) {
                boolean connected = SecurePayIntents.getBooleanExtraSafe(intent, "connected", false);
                boolean configured = SecurePayIntents.getBooleanExtraSafe(intent, "configured", false);
                // unlocked is stored before the checks below, so it changes even for broadcasts
                // that cause no state change.
                UsbScanItem.this.unlocked = SecurePayIntents.getBooleanExtraSafe(intent, "unlocked", false);
                SecurePayLog.debugTagged("UsbPlugging", "UsbPlugging onReceive, connected=" + connected + ", configured=" + configured + " ,unlocked=" + UsbScanItem.this.unlocked);
                // Only broadcasts with configured and unlocked both false change state. A
                // disconnect cancels the timeout and sets FIXED at once; a bare connection
                // triggers broadcastRiskChange(false).
                if (!configured && !UsbScanItem.this.unlocked) {
                    if (!connected) {
                        synchronized (UsbScanItem.this) {
                            UsbScanItem.this.unplugHandler.removeMessages(1);
                            UsbScanItem.this.updateRiskState(null, RiskFixState.FIXED);
                        }
                    } else {
                        synchronized (UsbScanItem.this) {
                            UsbScanItem.this.broadcastRiskChange(false);
                        }
                    }
                }
            } else if (TextUtils.equals(action, "local.intent.action.USB_UNPLUGGED")) {
                // Each local unplug broadcast queues one more message 1 due in 1000 ms. Example: a
                // fix tap at t=0 marks FIXED at t=1000 unless a disconnected USB_STATE arrives
                // first, sets FIXED and removes the pending message.
                synchronized (UsbScanItem.this) {
                    UsbScanItem.this.unplugHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    };

    public UsbScanItem(Context context, SecurityCategory securityCategory) {
        super(context, securityCategory);
    }

    private String getContentText() {
        return this.context.getResources().getString(ResourceIds.usbRiskContent);
    }

    private String getNegativeButtonText() {
        return this.context.getResources().getString(ResourceIds.usbRiskNegativeButton);
    }

    private RiskDialogWrapper.RiskAction createExitAction() {
        return new RiskDialogWrapper.RiskAction(RiskDialogWrapper.RiskChoice.EXIT_APP) {

            @Override
            public void run() {
            }
        };
    }

    private String getPositiveButtonText() {
        return this.context.getResources().getString(ResourceIds.usbRiskPositiveButton);
    }

    private RiskDialogWrapper.RiskAction createFixAction() {
        return new RiskDialogWrapper.RiskAction(RiskDialogWrapper.RiskChoice.FIX_RISK) {

            @Override
            public void run() {
                UsbScanItem.this.fixDefault();
            }
        };
    }

    private String getTitle() {
        return this.context.getResources().getString(ResourceIds.usbRiskTitle);
    }

    /**
     * Returning false opts this item out of the base class refresh handling.
     */
    @Override
    protected boolean isRefreshable() {
        return false;
    }

    public void onAttach() {
    }

    public void onStop() {
    }

    /**
     * Drops the observer and both receivers registered in scanItem.
     */
    @Override
    public void onDetach() {
        unregisterListeners();
    }

    /**
     * Inner class so the observer can build one with safe set to false; createScanItem pairs it
     * with UsbFixAction.
     */
    private class UsbScanTask extends ScanTypeBase {
        public UsbScanTask(Context context, SecurityItem securityItem, boolean safe, Object extra) {
            super(context, securityItem, safe, extra);
        }

        @Override
        protected ScanItemBase createScanItem(SecurityItem securityItem) {
            return new UsbFixAction(this.context, securityItem);
        }

        @Override
        public String getSummary() {
            return this.context.getResources().getString(ResourceIds.usbScanSummary);
        }

        @Override
        public String getTitleText() {
            return this.context.getResources().getString(ResourceIds.usbScanTitleText);
        }

        @Override
        public String getDetailText() {
            return this.context.getResources().getString(ResourceIds.usbScanDetailText);
        }

        @Override
        public String getActionText() {
            return this.context.getResources().getString(ResourceIds.usbScanActionText);
        }
    }

    private class UsbFixAction extends ScanItemBase {
        public UsbFixAction(Context context, SecurityItem securityItem) {
            super(context, securityItem);
        }

        @Override
        public String getTitle() {
            return this.context.getResources().getString(ResourceIds.usbFixTitle);
        }

        @Override
        public String getSummary() {
            return this.context.getResources().getString(ResourceIds.usbFixSummary);
        }

        /**
         * Runs when the fix entry is chosen: it may start the unplug timer, then sends the
         * charge-test broadcast, then reports FIX_RISK with the AppStatus state read at the start.
         */
        @Override
        public void onScanResult(Object item, Context context, int source) {
            int state = AppStatus.getState();
            // The local unplug broadcast is skipped when AppStatus.getState is -1 or 2 and sent
            // for any other value.
            if (!(state == -1 || state == 2)) {
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(new Intent("local.intent.action.USB_UNPLUGGED"));
            }
            Pair chargeTestInfo = SecurePayActions.getChargeTestInfo();
            // The second pair element is the receiver permission argument of sendBroadcast, so
            // only receivers holding it get the action named by the first element.
            this.context.sendBroadcast(new Intent((String) chargeTestInfo.getFirst()), (String) chargeTestInfo.getSecond());
            UsbScanItem usbScanItem = UsbScanItem.this;
            usbScanItem.reportResult(state, source, usbScanItem.getTitle(), UsbScanItem.this.getRiskLevel(), RiskDialogWrapper.RiskChoice.FIX_RISK);
        }
    }

    /**
     * Reads sys.usb.config and treats a failure to read it as an empty config.
     */
    private boolean isUsbAvailable() {
        String usbConfig;
        boolean available;
        try {
            usbConfig = SystemCompat.getProperty("sys.usb.config");
        } catch (PlatformException e) {
            SecurePayLog.errorTagged("UsbPlugging", "UnSupportedApiVersionException:" + e.getMessage());
            usbConfig = null;
        }
        // Available means the config contains ptp, or contains mtp while unlocked is true.
        // Example: "mtp,adb" with unlocked false gives false, "ptp" gives true either way, and an
        // empty or null value gives false.
        if (TextUtils.isEmpty(usbConfig) || usbConfig == null || (!(usbConfig.contains("mtp") && this.unlocked) && !usbConfig.contains("ptp"))) {
            available = false;
        } else {
            available = true;
        }
        SecurePayLog.info("UsbPlugging", "isUsbAvailable=" + available + ", usbConfig=" + usbConfig + " ,unlocked=" + this.unlocked);
        return available;
    }

    /**
     * Reads the sticky BATTERY_CHANGED intent; registerReceiver with a null receiver returns the
     * last sticky broadcast without registering anything.
     */
    private boolean isUsbConnected2() {
        int plugged;
        IntentFilter intentFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        // 2 = RECEIVER_EXPORTED
        Intent batteryIntent = SecurePayUtils.isAndroid14Plus() ? this.context.registerReceiver(null, intentFilter, 2) : this.context.registerReceiver(null, intentFilter);
        // A null sticky intent throws inside getIntExtra, and the catch turns it into -1, so the
        // result is not connected.
        try {
            plugged = batteryIntent.getIntExtra("plugged", -1);
        } catch (Exception e) {
            SecurePayLog.debugTagged("UsbPlugging", "isUsbConnected Application Security Report");
            plugged = -1;
        }
        // 2 = BATTERY_PLUGGED_USB
        boolean connected = plugged == 2;
        SecurePayLog.debugTagged("UsbPlugging", "isUsbConnected() returned: " + connected);
        return connected;
    }

    /**
     * Unplugged counts as safe without reading the USB config; while on USB power, safety is the
     * inverse of isUsbAvailable.
     */
    private boolean isUsbSafe() {
        if (!isUsbConnected2()) {
            return true;
        }
        return !isUsbAvailable();
    }

    private void registerListeners() {
        if (!this.registered) {
            this.registered = true;
            try {
                this.context.getContentResolver().registerContentObserver(Settings.System.getUriFor("usb_remeber_selection"), false, this.usbSettingObserver);
                // The USB_STATE receiver is registered exported on Android 14+, and the sticky
                // intent that registerReceiver returns seeds unlocked before scanItem calls
                // isUsbSafe.
                this.unlocked = SecurePayIntents.getBooleanExtraSafe(SecurePayUtils.isAndroid14Plus() ? this.context.registerReceiver(this.usbReceiver, new IntentFilter("android.hardware.usb.action.USB_STATE"), 2) : this.context.registerReceiver(this.usbReceiver, new IntentFilter("android.hardware.usb.action.USB_STATE")), "unlocked", false);
                // The same receiver object is also registered locally; the local and system
                // registries are separate, so unregisterListeners removes it from both.
                LocalBroadcastManager.getInstance(this.context).registerReceiver(this.usbReceiver, new IntentFilter("local.intent.action.USB_UNPLUGGED"));
            } catch (Exception e) {
                SecurePayLog.errorTagged("UsbPlugging", e.getMessage());
            }
        }
    }

    /**
     * The three removals share one try, so a throw from the first or second skips those after it;
     * the error is only logged.
     */
    private void unregisterListeners() {
        if (this.registered) {
            this.registered = false;
            try {
                this.context.getContentResolver().unregisterContentObserver(this.usbSettingObserver);
                this.context.unregisterReceiver(this.usbReceiver);
                LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.usbReceiver);
            } catch (Exception e) {
                SecurePayLog.errorTagged("UsbPlugging", e.getMessage());
            }
        }
    }

    /**
     * When the base class reports unsafe, the live USB check decides instead, so a risk that has
     * since cleared reads as safe; a safe base result is returned without checking USB.
     */
    @Override
    public boolean isSafe() {
        boolean isSafe = super.isSafe();
        if (!isSafe) {
            return isUsbSafe();
        }
        return isSafe;
    }

    @Override
    public String getName() {
        return this.context.getResources().getString(ResourceIds.usbItemName);
    }

    @Override
    public int getPriority() {
        return 501;
    }

    /**
     * Level 1 is passed to the risk dialogs, to reportResult and to the scan event.
     */
    @Override
    public int getRiskLevel() {
        return 1;
    }

    @Override
    public String getKey() {
        return "usb";
    }

    /**
     * Returns [0, 0] when isWlanMode is true and [800, 1000] otherwise; scanItem sleeps for
     * getDuration after the check.
     */
    @Override
    public int[] getDurationRange() {
        return isWlanMode() ? new int[]{0, 0} : new int[]{800, 1000};
    }

    /**
     * Runs on a worker thread and skips all work when the item is already active.
     */
    @Override
    public void scanItem() {
        SecurePayLog.debugTagged("UsbPlugging", "doScan, item=" + this);
        if (getActive()) {
            SecurePayLog.debugTagged("UsbPlugging", "doScan canceled");
            return;
        }
        // Must come before isUsbSafe, because registering seeds unlocked, which isUsbAvailable
        // reads.
        registerListeners();
        boolean isUsbSafe = isUsbSafe();
        setScanResult(new UsbScanTask(this.context, this, isUsbSafe, null));
        if (!isUsbSafe) {
            // An unsafe scan replaces riskStates with one UNTREATED entry under the null key, the
            // same key the listeners later update.
            this.riskStates = new HashMap();
            this.riskStates.put(null, RiskFixState.UNTREATED);
        }
        // This blocks the calling thread for the item's scan duration, so scanItem must not run on
        // the main thread.
        SystemClock.sleep(getDuration());
        // The risk-type event is sent only for an unsafe result, after the sleep.
        if (!isUsbSafe) {
            EventReporter.report(this.context, "event_id_scan_risk_type", EventParams.fromRiskType(getRiskLevel()));
        }
    }

    @Override
    public RiskDialogWrapper createAction() {
        this.action = new RiskDialogWrapper(this.context, getTitle(), getContentText(), getPositiveButtonText(), createFixAction(), getNegativeButtonText(), createExitAction(), getRiskLevel());
        return this.action;
    }

    @Override
    public SecondaryHomeRiskDialog createDialog(Context context) {
        SecondaryHomeRiskDialog secondaryHomeRiskDialog = new SecondaryHomeRiskDialog(context);
        secondaryHomeRiskDialog.setTitle(getTitle());
        secondaryHomeRiskDialog.setContent(getContentText());
        secondaryHomeRiskDialog.setPositiveBtnText(getPositiveButtonText());
        secondaryHomeRiskDialog.setNegativeBtnText(getNegativeButtonText());
        secondaryHomeRiskDialog.setNegativeRunnable(createExitAction());
        secondaryHomeRiskDialog.setPositiveRunnable(createFixAction());
        secondaryHomeRiskDialog.setRiskType(getRiskLevel());
        return secondaryHomeRiskDialog;
    }
}
