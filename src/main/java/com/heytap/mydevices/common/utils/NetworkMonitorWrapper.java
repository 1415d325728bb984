/*
 * Keeps the latest connectivity type reported by NetworkMonitor in static volatile fields and
 * passes each change to registered listeners, converted into the local NetworkType enum.
 * registerMonitor must run before the cache can fill. Until then, and whenever the cache has aged
 * past its window, isNetworkAvailable asks NetworkMonitor directly. Listeners are held in a
 * copy-on-write list, so adding or removing one while a callback is iterating does not disturb
 * that iteration.
 */
package com.heytap.mydevices.common.utils;

import app.core.Logger2;
import app.core.TimeUtils;

import android.content.Context;

import com.oplus.networklib.NetworkMonitor;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.NoWhenBranchMatchedException;

/**
 * 网络可用性监听工具
 * 用于监听网络状态变化
 */
public final class NetworkMonitorWrapper {
    public static final NetworkMonitorWrapper INSTANCE = new NetworkMonitorWrapper();

    /**
     * Null means either that no callback has arrived yet or that isNetworkAvailable dropped the
     * value as stale; the value is paired with lastStateChangeTime below.
     */
    public static volatile NetworkMonitor.NetworkType currentNetworkType = null;
    public static volatile long lastStateChangeTime = 0L;

    /** 网络类型 */
    public enum NetworkType {
        NO_NETWORK,
        WIFI,
        MOBILE,
        OTHER
    }

    /** 网络状态监听器 */
    public interface NetworkStateListener {
        void onStateChanged(NetworkType type);
    }

    /**
     * 注册网络监听器
     */
    public static void registerMonitor(Context context) {
        NetworkMonitor.register(context, new NetworkMonitor.NetworkStateCallback() {
            @Override
            public void onStateChange(NetworkMonitor.NetworkType state) {
                Logger2.forest.debugWithTag("NetworkMonitorWrapper", "onStateChange: " + state);
                // The cache and timestamp are written before any listener runs, so a listener that
                // calls isNetworkAvailable already sees the new state.
                INSTANCE.setCurrentNetworkType(state);
                INSTANCE.setLastStateChangeTime(System.currentTimeMillis());
                // The iterator walks a snapshot of the copy-on-write list, so listeners added or
                // removed during this loop affect only later callbacks.
                Iterator<NetworkStateListener> it = listeners.iterator();
                while (it.hasNext()) {
                    it.next().onStateChanged(INSTANCE.toNetworkType(state));
                }
            }
        });
    }

    /**
     * 是否有网络连接
     */
    public static boolean isNetworkAvailable(Context context) {
        // The null branch covers both the period before the first callback and the period after a
        // stale value was cleared.
        if (currentNetworkType == null) {
            return NetworkMonitor.isNetworkAvailable(context);
        }
        
        // 缓存的状态超过 2 秒则失效，重新查询
        if (!TimeUtils.isWithin(lastStateChangeTime, 2000L)) {
            // Clearing the type sends later calls straight through the null branch until the next
            // callback refills the cache.
            currentNetworkType = null;
            return NetworkMonitor.isNetworkAvailable(context);
        }
        
        return currentNetworkType != NetworkMonitor.NetworkType.NO_NETWORK;
    }

    public static final CopyOnWriteArrayList<NetworkStateListener> listeners = new CopyOnWriteArrayList<>();

    public static CopyOnWriteArrayList<NetworkStateListener> getListeners() {
        return listeners;
    }

    public static void addListener(NetworkStateListener listener) {
        // addIfAbsent means a listener registered twice is still notified only once per change.
        listeners.addIfAbsent(listener);
    }

    public static void removeListener(NetworkStateListener listener) {
        listeners.remove(listener);
    }

    public NetworkType toNetworkType(NetworkMonitor.NetworkType type) {
        switch (type) {
            case NO_NETWORK:
                return NetworkType.NO_NETWORK;
            case WIFI:
                return NetworkType.WIFI;
            case MOBILE:
                return NetworkType.MOBILE;
            case OTHER:
                return NetworkType.OTHER;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    public void setCurrentNetworkType(NetworkMonitor.NetworkType networkType) {
        currentNetworkType = networkType;
    }

    public void setLastStateChangeTime(long currentTimeMillis) {
        lastStateChangeTime = currentTimeMillis;
    }
}
