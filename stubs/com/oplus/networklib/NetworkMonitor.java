// Stand-in for the vendor network library's monitor (com.oplus.networklib.NetworkMonitor):
// reports the kind of the default network from ConnectivityManager, now and on every change.
package com.oplus.networklib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public final class NetworkMonitor {
    public enum NetworkType {
        NO_NETWORK,
        WIFI,
        MOBILE,
        OTHER
    }

    public interface NetworkStateCallback {
        void onStateChange(NetworkType state);
    }

    private NetworkMonitor() {
    }

    /** Calls back with the network type whenever the default network changes or goes away. */
    public static void register(Context context, final NetworkStateCallback callback) {
        final ConnectivityManager manager = connectivity(context);
        if (manager == null) {
            callback.onStateChange(NetworkType.NO_NETWORK);
            return;
        }
        manager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                callback.onStateChange(typeOf(capabilities));
            }

            @Override
            public void onLost(Network network) {
                callback.onStateChange(NetworkType.NO_NETWORK);
            }
        });
    }

    /** Whether the default network can reach the internet. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = connectivity(context);
        if (manager == null) {
            return false;
        }
        Network network = manager.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : manager.getNetworkCapabilities(network);
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    private static ConnectivityManager connectivity(Context context) {
        return (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static NetworkType typeOf(NetworkCapabilities capabilities) {
        if (capabilities == null || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            return NetworkType.NO_NETWORK;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return NetworkType.WIFI;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return NetworkType.MOBILE;
        }
        return NetworkType.OTHER;
    }
}
