/*
 * Started service that triggers a risk fix on request and supports no binding, since onBind
 * returns null. onStartCommand reads the "call_action" string extra and, only when it equals
 * "action_fix_risk", gets a ScanUIManager for the application context and calls dispatchFixClick.
 * Any Throwable from that step is caught and logged, so a failed fix never escapes the start
 * command. Every path returns START_NOT_STICKY.
 */
package com.oplus.securepay.scan;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.nordevia.ScanUIManager;

import com.oplus.securepay.util.SecurePayLog;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Service for handling "Fix Risk" requests.
 * Runs the fix when the "call_action" extra is "action_fix_risk".
 */
public final class FixRiskService extends Service {
    private static final String TAG = "FixRiskService";
    private static final String CALL_ACTION_FIX_RISK = "action_fix_risk";

    /**
     * The companion holds no state; its public constructor takes a marker that is ignored and only
     * delegates to the private no-argument constructor.
     */
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SecurePayLog.debugTagged(TAG, "[onCreate]");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent action is only logged; the decision to fix comes from the "call_action" extra
        // below.
        String action = intent != null ? intent.getAction() : null;
        SecurePayLog.debugTagged(TAG, "[onStartCommand] action: " + (action != null ? action : "null"));
        
        if (intent == null) {
            SecurePayLog.warning(TAG, "[onStartCommand] intent is null");
            // START_NOT_STICKY means the system does not recreate the service on its own after
            // killing it, so a missed request is not replayed.
            return START_NOT_STICKY;
        }
        
        String callAction = intent.getStringExtra("call_action");
        // Calling equals on the constant tolerates a missing extra: a null callAction goes to the
        // warning branch instead of throwing.
        if (CALL_ACTION_FIX_RISK.equals(callAction)) {
            handleFixRisk();
        } else {
            SecurePayLog.warning(TAG, "[onStartCommand] unknown or null action: " + callAction);
        }
        
        return START_NOT_STICKY;
    }

    private void handleFixRisk() {
        try {
            SecurePayLog.debugTagged(TAG, "[handleFixRisk] start fix risk");
            // The application context is passed rather than the service itself.
            ScanUIManager scanUIManager = ScanUIManager.Companion.getOrCreate(this.getApplicationContext());
            scanUIManager.dispatchFixClick();
        } catch (Throwable t) {
            String msg = t.getMessage();
            // When the throwable has no message, its simple class name is logged instead, for
            // example "error: NullPointerException".
            SecurePayLog.errorWithException(TAG, "[handleFixRisk] error: " + (msg != null ? msg : t.getClass().getSimpleName()), t);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SecurePayLog.debugTagged(TAG, "[onDestroy]");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
