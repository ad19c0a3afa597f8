/*
 * Runs a security scan of the engine's items on its own thread and forwards each event to every
 * registered listener. determineScan drives the state: from PRE_INITIALIZE it initializes, from
 * FINISHED it releases items and reinitializes, and then startScan starts a thread that runs
 * scanItem. scanItem walks the items, reporting progress, and can block on stateLock until
 * resumeAfterPermission is called. Afterwards it resets the items, reports the finish and
 * processes security results. quit interrupts that thread, reports a cancelled finish and releases
 * the items.
 */
package com.oplus.securepay.scan;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import app.security.SecurityItem;
import app.security.SecurityScanManager;

import com.oplus.secstatuschecks.SecurityChecks;
import com.oplus.securepay.util.SecurityChecksUtilKt;
import com.oplus.securepay.util.SecurePayLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class ScanTask implements Runnable, ScanListener, ScanHandler {
    private final Context appContext;
    /**
     * Created on the first addScanListener; copy-on-write lets dispatch iterate a snapshot while
     * listeners are added or cleared from another thread.
     */
    private CopyOnWriteArraySet<ScanListener> scanListeners;
    private List<SecurityItem> scanItems;
    private SecurityScanManager scanEngine;
    /**
     * Moves PRE_INITIALIZE, INITIALIZED, RUNNING, FINISHED; only initialize(true) takes a FINISHED
     * task back to PRE_INITIALIZE.
     */
    private ScanState state = ScanState.PRE_INITIALIZE;
    private boolean cancelled;
    private Thread scanThread;
    /**
     * Only mode 0 enables the contacts-permission wait in scanItem.
     */
    private int scanMode;
    /**
     * Set by determineScan before each run and passed to loadAllConfigs.
     */
    private String sourceTag;

    /** Guards the wait for the contacts permission */
    private final Object stateLock;
    /** Whether scanning is paused while waiting for permission */
    private boolean waitingForPermission;

    /**
     * The engine and its item list are built here and fetched again by initItems on every
     * initialization.
     */
    public ScanTask(Context context, int scanMode) {
        this.appContext = context.getApplicationContext();
        this.scanEngine = new SecurityScanManager(appContext);
        this.scanEngine.ensureScanItems(appContext);
        this.scanItems = scanEngine.getAllItems();
        this.stateLock = new Object();
        this.waitingForPermission = false;
        this.scanMode = scanMode;
    }

    public boolean isFinished() {
        return this.state == ScanState.FINISHED;
    }

    public SecurityScanManager getScanEngine() {
        return scanEngine;
    }

    private boolean hasListeners() {
        return this.scanListeners != null && !scanListeners.isEmpty();
    }

    // region ScanListener dispatch

    @Override
    public void onScanStarted() {
        if (hasListeners()) {
            for (ScanListener listener : scanListeners) {
                listener.onScanStarted();
            }
        }
    }

    @Override
    public void onItemProgress(SecurityItem item, int progress) {
        if (hasListeners()) {
            for (ScanListener listener : scanListeners) {
                listener.onItemProgress(item, progress);
            }
        }
    }

    @Override
    public void onItemScanned(SecurityItem item, int progress) {
        if (hasListeners()) {
            for (ScanListener listener : scanListeners) {
                listener.onItemScanned(item, progress);
            }
        }
    }

    @Override
    public void onScanFinished(boolean allItemsScanned, boolean needNotification) {
        SecurePayLog.debugTagged("ScanTask", "onTaskFinished, allItemsScanned=" + allItemsScanned);
        markFinished();
        if (hasListeners()) {
            for (ScanListener listener : scanListeners) {
                listener.onScanFinished(allItemsScanned, needNotification);
            }
        }
    }

    @Override
    public void onPermissionRequired() {
        if (hasListeners()) {
            for (ScanListener listener : scanListeners) {
                listener.onPermissionRequired();
            }
        }
    }

    @Override
    public void onPermissionGranted() {
        if (hasListeners()) {
            for (ScanListener listener : scanListeners) {
                listener.onPermissionGranted();
            }
        }
    }

    // endregion

    @Override
    public void run() {
        scanItem();
    }

    @Override
    public void scanItem() {
        List<SecurityItem> itemList = scanItems;
        // With no items the method returns before onScanStarted, so listeners receive no events
        // for that run.
        if (itemList == null || itemList.isEmpty()) return;
        try {
            onScanStarted();

            // Configs are loaded once per run, and only when the engine's items include a security
            // category.
            if (MibeDexHelp.INSTANCE.hasSecurityCategory(scanEngine.getScanItems()))
                MibeDexHelp.INSTANCE.loadAllConfigs(this.appContext, false, sourceTag);

            for (int i = 0; i < scanItems.size(); i++) {
                if (isCancelled()) return;
                // Worked case with 3 items: 1/3*100 gives 33.33, rounded up to 34, then 67, and
                // the last item always gives exactly 100.
                int progress = (int) Math.ceil((float) (i + 1) / scanItems.size() * 100.0F);
                SecurityItem item = scanItems.get(i);

                // In mode 0, controlled items need the contacts permission; wait for the user before scanning them.
                if (this.scanMode == 0 && "controlled"
                        .equals(item.getCategoryTitle())) {
                    // Within that category, only items whose priority is 401 are checked for the
                    // contacts permission.
                    if (item.getPriority() == 401) {
                        int status = ContextCompat.checkSelfPermission(appContext,
                                "android.permission.READ_CONTACTS");
                        if (status != PackageManager.PERMISSION_GRANTED) {
                            // Listeners are told first so they can ask the user, and the scan
                            // thread then blocks below.
                            onPermissionRequired();
                            synchronized (stateLock) {
                                waitingForPermission = true;
                                // The loop repeats on spurious wakeups; only resumeAfterPermission
                                // clears the flag, while an interrupt throws InterruptedException
                                // out to the catch block.
                                while (waitingForPermission) {
                                    stateLock.wait();
                                }
                            }
                            // Still denied: drop the item from its category and skip it
                            status = ContextCompat.checkSelfPermission(appContext, "android.permission.READ_CONTACTS");
                            if (status != PackageManager.PERMISSION_GRANTED) {
                                // A skipped item is removed from its category and gets neither
                                // onItemProgress nor onItemScanned.
                                item.getCategory().getItems().remove(item);
                                continue;
                            } else {
                                onPermissionGranted();
                            }
                        }
                    }
                }

                onItemProgress(item, progress);
                // The trusted flag is set only for the duration of the item's own scan.
                item.setTrusted(true);
                item.scanItem();
                item.setTrusted(false);
                onItemScanned(item, progress);
            }
            resetItems();
            // This marks the task FINISHED, so a later failure in the result processing below sees
            // isFinished and sends no second finish report.
            onScanFinished(true, true);

            String securityResultsInfo = SecurityChecks.getSecurityResults(this.appContext);
            SecurityChecksUtilKt.processSecurityResultsInfo(this.appContext, securityResultsInfo);
        } catch (Exception e) {
            // Any exception ends the run here. An interrupt during the permission wait or a
            // cancelled run gets no onScanFinished from this thread; other failures report one.
            SecurePayLog.errorTagged("ScanTask", e.getMessage());
            if (!(e instanceof InterruptedException) && !isCancelled() && !isFinished()) {
                onScanFinished(false, false);
            }
        }
    }

    /**
     * Detaches each item before resetting the engine; used for a rescan and by quit.
     */
    private void releaseItems() {
        for (SecurityItem item : scanEngine.getAllItems())
            item.onDetach();
        scanEngine.reset();
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
        // The cancelled flag is also passed to each item through setActive.
        List<SecurityItem> itemList = scanItems;
        if (itemList == null || itemList.isEmpty()) return;
        for (SecurityItem item : scanItems)
            item.setActive(cancelled);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void addScanListener(ScanListener listener) {
        SecurePayLog.debugTagged("ScanTask", "addOnScanListener, state=" + this.state + ", listener=" + listener);
        if (scanListeners == null) scanListeners = new CopyOnWriteArraySet<>();
        scanListeners.add(listener);
    }

    public void removeScanListeners() {
        SecurePayLog.debugTagged("ScanTask", "removeOnScanListeners, state=" + this.state);
        if (this.scanListeners != null) this.scanListeners.clear();
    }

    /**
     * In INITIALIZED or RUNNING nothing starts, so repeated calls during a run are ignored, though
     * sourceTag is still replaced.
     */
    public void determineScan(String sourceTag) {
        SecurePayLog.debugTagged("ScanTask", "determineScan, state=" + this.state);
        this.sourceTag = sourceTag;
        switch (this.state) {
            case PRE_INITIALIZE:
                initialize(false);
                startScan();
                break;
            case FINISHED:
                initialize(true);
                startScan();
                break;
            default:
                break;
        }
    }

    /**
     * With reset true the task is forced back to PRE_INITIALIZE and its items are released, so
     * initItems reloads them.
     */
    private void initialize(boolean reset) {
        SecurePayLog.debugTagged("ScanTask", "init, state=" + state + ", rescan=" + reset);
        if (reset) {
            this.state = ScanState.PRE_INITIALIZE;
            releaseItems();
        }

        if (this.state != ScanState.PRE_INITIALIZE) {
            SecurePayLog.debugTagged("ScanTask", "ScanTask already initialized");
            return;
        }

        initItems();

        this.state = ScanState.INITIALIZED;
        SecurePayLog.debugTagged("ScanTask", "ScanEngine init");
    }

    private void startScan() {
        // Cancellation is cleared before the state check, even when the start is then refused.
        setCancelled(false);
        SecurePayLog.debugTagged("ScanTask", "start, state=" + this.state);
        if (this.state != ScanState.INITIALIZED) {
            SecurePayLog.debugTagged("ScanTask", "can't start, state=" + this.state);
            return;
        }

        this.state = ScanState.RUNNING;

        // Each run gets a new thread.
        this.scanThread = new Thread(this);
        this.scanThread.start();
    }

    private void stopScan(boolean cancel) {
        SecurePayLog.debugTagged("ScanTask", "stop, state=" + this.state);
        // With no run to stop, nothing is reported.
        if (this.state == ScanState.PRE_INITIALIZE || this.state == ScanState.FINISHED) {
            SecurePayLog.debugTagged("ScanTask", "can't stop, mState=" + this.state);
            return;
        }

        // Setting cancelled makes the scan loop return before its next item, and the listeners
        // receive a finish with both flags false.
        if (cancel) {
            SecurePayLog.debugTagged("ScanTask", "manualStop");
            setCancelled(true);
            resetItems();
            onScanFinished(false, false);
        }

        markFinished();
    }

    private void markFinished() {
        SecurePayLog.debugTagged("ScanTask", "finish, state=" + this.state);
        // A task still in PRE_INITIALIZE is left there, so one that never initialized is not
        // reported as finished.
        if (this.state != ScanState.PRE_INITIALIZE && this.state != ScanState.FINISHED) {
            this.state = ScanState.FINISHED;
        }
    }

    /**
     * Reading under stateLock gives the value last written by the scan thread.
     */
    public boolean isWaitingPermission() {
        synchronized (stateLock) {
            return waitingForPermission;
        }
    }

    /**
     * The woken scan thread checks the permission again itself, so this call only ends the wait
     * and does not grant anything.
     */
    public void resumeAfterPermission() {
        synchronized (stateLock) {
            waitingForPermission = false;
            stateLock.notifyAll();
        }
    }

    public void quit() {
        SecurePayLog.debugTagged("ScanTask", "quit, state=" + this.state);
        // Interrupting first makes a thread blocked in stateLock.wait throw InterruptedException
        // and exit without its own finish report; stopScan sends the report instead.
        if (this.scanThread != null) {
            this.scanThread.interrupt();
        }
        stopScan(true);
        releaseItems();
        SecurePayLog.debugTagged("ScanTask", "ScanEngine quit");
    }

    @Override
    public void initItems() {
        // The list is fetched again because releaseItems may have reset the engine.
        scanEngine.ensureScanItems(appContext);
        scanItems = scanEngine.getAllItems();
        List<SecurityItem> itemList = scanItems;
        if (itemList == null || itemList.isEmpty()) return;
        for (SecurityItem item : scanItems)
            item.initItems();
    }

    @Override
    public void resetItems() {
        List<SecurityItem> itemList = scanItems;
        if (itemList == null || itemList.isEmpty()) return;
        for (SecurityItem item : scanItems)
            item.resetItems();
    }
}
