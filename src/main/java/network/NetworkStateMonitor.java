/*
 * Wraps ConnectivityManager's default-network callback in a registry keyed by listener. register
 * builds one NetworkCallback per listener, which reduces capability updates to real changes of
 * network or type before calling the listener. unregister removes that same callback and hands it
 * back to the platform. The static map is the shared state, guarded by the class lock in both
 * synchronized methods.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells listeners what kind of network the device's default network is, each time it changes.
 */
public final class NetworkStateMonitor {

    public enum NetworkType {
        WIFI, OTHER, NONE
    }

    public interface Listener {
        void onNetworkChanged(NetworkType networkType);
    }

    /**
     * Keyed by the listener's own equals and hashCode. The stored callback is kept so unregister
     * can pass the exact object back to the platform.
     */
    private static final Map<Listener, ConnectivityManager.NetworkCallback> CALLBACKS = new HashMap<>();

    private NetworkStateMonitor() {
    }

    /**
     * The listener hears the current network at once, then every switch of network or type. A
     * listener registered twice is kept once.
     */
    public static synchronized void register(Context context, Listener listener) {
        if (CALLBACKS.containsKey(listener)) {
            return;
        }
        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            // Each callback remembers the network and type it last reported, so repeated updates
            // for the same network are swallowed.
            private Network lastNetwork;
            private NetworkType lastType;

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                // Any network without a Wi-Fi transport, such as cellular or Ethernet, is reported
                // as OTHER.
                NetworkType type = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ? NetworkType.WIFI : NetworkType.OTHER;
                // Capabilities change often (signal, validation); only a new network or type counts.
                if (!network.equals(lastNetwork) || type != lastType) {
                    lastNetwork = network;
                    lastType = type;
                    listener.onNetworkChanged(type);
                }
            }

            @Override
            public void onLost(Network network) {
                // Cleared so that the next network is reported again, even if the same network
                // comes back: network.equals(null) is false.
                lastNetwork = null;
                lastType = NetworkType.NONE;
                listener.onNetworkChanged(NetworkType.NONE);
            }
        };
        // The listener is recorded only after registration; if registerDefaultNetworkCallback
        // throws, the map is left unchanged.
        context.getSystemService(ConnectivityManager.class).registerDefaultNetworkCallback(callback);
        CALLBACKS.put(listener, callback);
    }

    public static synchronized void unregister(Context context, Listener listener) {
        ConnectivityManager.NetworkCallback callback = CALLBACKS.remove(listener);
        // A listener that was never registered, or was already removed, is ignored.
        if (callback != null) {
            context.getSystemService(ConnectivityManager.class).unregisterNetworkCallback(callback);
        }
    }
}
