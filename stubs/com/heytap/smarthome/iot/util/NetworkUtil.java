// Stand-in for the smart-home IoT SDK's NetworkUtil: tells whether a network is available and tells
// listeners when one comes or goes (through ConnectivityManager, on the context given to UiUtil.init).
package com.heytap.smarthome.iot.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.concurrent.CopyOnWriteArrayList;

public final class NetworkUtil {
    public static final String URL_VERSION = "/";

    private static final CopyOnWriteArrayList<OnNetWorkStateChanged> LISTENERS = new CopyOnWriteArrayList<>();
    private static boolean registered;

    public interface OnNetWorkStateChanged {
        void onAvailable();

        void onUnAvailable();
    }

    private NetworkUtil() {
    }

    private static ConnectivityManager connectivityManager() {
        Context context = UiUtil.getContext();
        return context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static synchronized void init() {
        if (registered) {
            return;
        }
        ConnectivityManager manager = connectivityManager();
        if (manager == null) {
            return;
        }
        manager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                for (OnNetWorkStateChanged listener : LISTENERS) {
                    listener.onAvailable();
                }
            }

            @Override
            public void onLost(Network network) {
                for (OnNetWorkStateChanged listener : LISTENERS) {
                    listener.onUnAvailable();
                }
            }
        });
        registered = true;
    }

    public static void addNetWorkStateChangedListener(OnNetWorkStateChanged listener) {
        if (listener != null) {
            LISTENERS.addIfAbsent(listener);
        }
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = connectivityManager();
        if (manager == null) {
            return false;
        }
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
