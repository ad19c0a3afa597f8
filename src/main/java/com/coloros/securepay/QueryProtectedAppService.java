/*
 * Answers a bound client's question of whether a package is protected. A message with what 1
 * carries the name under pkg_name and a reply Messenger in replyTo. A worker thread looks the name
 * up in AppListStore and sends back what 100 with pkg_name and protect. The reply target is shared
 * state that each request overwrites, and unbinding drops queued messages and the service
 * Messenger.
 */
package com.coloros.securepay;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import store.AppListStore;

import util.AppLogger;

public class QueryProtectedAppService extends Service {
    private Messenger mClientMessenger;
    private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                // Replaced on each request, so replies from threads still running for earlier
                // requests go to this newest client.
                mClientMessenger = msg.replyTo;
                String packageName = null;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    packageName = bundle.getString("pkg_name");
                }
                if (packageName != null) {
                    // The lookup runs on its own thread, off the main looper, and that thread
                    // calls sendResultMessage itself.
                    new QueryPackageThread(packageName).start();
                } else {
                    AppLogger.info("MSG_REQUEST_QUERY, packageName=null");
                    // A request without a package name gets no reply and stops the service.
                    stopSelf();
                }
            }
            // Every message is reported as handled, including unknown what values, which are
            // ignored.
            return true;
        }
    });
    private Messenger mMessenger = new Messenger(mHandler);

    private class QueryPackageThread extends Thread {
        private String packageName;

        public QueryPackageThread(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void run() {
            boolean isProtected = AppListStore.isAppProtected(QueryProtectedAppService.this,
                    packageName);
            sendResultMessage(packageName, isProtected);
        }
    }

    private void sendResultMessage(String packageName, boolean isProtected) {
        // Null when no request supplied a replyTo, in which case the result is dropped.
        if (mClientMessenger == null) {
            AppLogger.info("sendResultMessage, mClientMessenger=null");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("pkg_name", packageName);
        bundle.putBoolean("protect", isProtected);
        android.os.Message msg = android.os.Message.obtain();
        msg.what = 100;
        msg.setData(bundle);
        try {
            mClientMessenger.send(msg);
        } catch (RemoteException e) {
            AppLogger.error("exception:" + e.getMessage());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        AppLogger.info("onBind");
        return mMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        AppLogger.info("onDestroy");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AppLogger.info("onUnbind");
        // Clears queued requests, but threads already started still reply through
        // mClientMessenger.
        mHandler.removeCallbacksAndMessages(null);
        mMessenger = null;
        return super.onUnbind(intent);
    }
}
