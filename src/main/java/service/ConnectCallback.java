/*
 * Single-method hook, called each time a ServiceConnector connection reports that its service has
 * connected.
 */
package service;

import android.os.IBinder;

/**
 * Told the binder of a service that ServiceConnector bound.
 */
public interface ConnectCallback {
    void onConnected(IBinder service);
}
