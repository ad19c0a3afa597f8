/*
 * Answers bound clients over a Messenger with whether a package is protected. A message with what
 * == 1 stores its replyTo in replyMessenger, then starts a QueryThread for the pkg_name string, or
 * stops the service when that string is missing. The thread checks AppListStorage off the main
 * thread and replies with what == 100, carrying pkg_name and the boolean protect. Unbinding clears
 * queued messages and drops the messenger.
 */
package com.oplus.securepay;

import app.checklist.AppListStorage;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.oplus.securepay.util.SecurePayLog;

public class QueryProtectedAppService extends Service {

    private static final String TAG = "QueryProtectedAppService";
    private final Handler handler;
    private Messenger messenger;
    private Messenger replyMessenger;

    public QueryProtectedAppService() {
        // The handler runs on the main looper, so requests are handled one at a time there. Every
        // message is reported as handled, and codes other than 1 are ignored.
        Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override // android.os.Handler.Callback
            public boolean handleMessage(Message message) {
                if (message.what == 1) {
                    setReplyMessenger(QueryProtectedAppService.this, message.replyTo);
                    Bundle data = message.getData();
                    String string = data != null ? data.getString("pkg_name") : null;
                    if (string == null) {
                        stopSelf();
                    } else {
                        new QueryThread(string).start();
                    }
                }
                return true;
            }
        });
        this.handler = handler;
        this.messenger = new Messenger(handler);
    }

    private void sendResult(Messenger target, String pkgName, boolean isProtected) {
        // Without a reply target the result is dropped without logging.
        if (target == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("pkg_name", pkgName);
        bundle.putBoolean("protect", isProtected);
        Message msgObtain = Message.obtain();
        msgObtain.what = 100;
        msgObtain.setData(bundle);
        try {
            target.send(msgObtain);
        } catch (RemoteException e) {
            SecurePayLog.errorTagged(TAG, "exception:" + e.getMessage());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        SecurePayLog.debugTagged(TAG, "onBind");
        return this.messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        SecurePayLog.debugTagged(TAG, "onDestroy");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        SecurePayLog.debugTagged(TAG, "onUnbind");
        this.handler.removeCallbacksAndMessages(null);
        this.messenger = null;
        return super.onUnbind(intent);
    }

    private class QueryThread extends Thread {

        private String packageName;
        /**
         * Captured when the thread is constructed, so each query answers the client of its own
         * request even if a later request replaces replyMessenger before run() finishes.
         */
        private final Messenger replyTo = QueryProtectedAppService.this.replyMessenger;

        public QueryThread(String str) {
            this.packageName = str;
        }

        @Override
        public void run() {
            boolean isProtected = AppListStorage.isProtectedApp(QueryProtectedAppService.this, this.packageName);
            QueryProtectedAppService.this.sendResult(this.replyTo, this.packageName, isProtected);
        }
    }

    static void setReplyMessenger(QueryProtectedAppService queryProtectedAppService, Messenger messenger) {
        queryProtectedAppService.replyMessenger = messenger;
    }
}
