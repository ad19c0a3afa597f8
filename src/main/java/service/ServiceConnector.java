package service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import app.platform.PlatformException;

public abstract class ServiceConnector {
    /**
     * Binds the service that handles the action. Throws PlatformException when none can be bound;
     * the platform throws IllegalArgumentException for an action no visible package handles.
     * The binding is released once the callback has had the binder.
     */
    public static void bindService(Context context, String action, ConnectCallback callback, int flags) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (callback != null) {
                    callback.onConnected(service);
                }
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(action);
        ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
        if (info != null && info.serviceInfo != null) {
            intent.setPackage(info.serviceInfo.packageName);
        }
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE | flags)) {
            context.unbindService(connection);
            throw new PlatformException("cannot bind " + action);
        }
    }
}
