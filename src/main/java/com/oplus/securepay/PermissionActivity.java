/*
 * Runs a short-lived activity. On creation it sets the forced feature flag, pushes itself onto
 * ActivityStack and broadcasts action.task.resume locally. It then finishes itself after one
 * second, or as soon as it stops, whichever comes first. On destroy it broadcasts
 * action.task.activity.finish and drops any pending delayed finish.
 */
package com.oplus.securepay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.securepay.main.ActivityStack;

import com.oplus.securepay.util.SecurePayLog;

import features.FeatureSupport;

public final class PermissionActivity extends Activity {

    public static final Companion Companion = new Companion();
    private static final String TAG = "PermissionActivity";
    private Handler handler;

    private static final void finishDelayed(PermissionActivity permissionActivity) {
        permissionActivity.finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SecurePayLog.debugTagged(TAG, "onCreate");
        FeatureSupport.setForcedFlag(true);
        ActivityStack.push(this);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action.task.resume"));
        Looper looper = Looper.myLooper();
        // A handler is created only when the current thread has a looper. Without one the
        // one-second auto-finish is never scheduled, and only onStop ends the activity.
        Handler handler = looper != null ? new Handler(looper) : null;
        this.handler = handler;
        if (handler != null) {
            handler.postDelayed(() -> finishDelayed(this), 1000L);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SecurePayLog.debugTagged(TAG, "onDestroy");
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action.task.activity.finish"));
        Handler handler = this.handler;
        if (handler != null) {
            // A null token removes every pending callback, including the delayed finish, so it
            // cannot run after destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        SecurePayLog.debugTagged(TAG, "onStop");
        finish();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
