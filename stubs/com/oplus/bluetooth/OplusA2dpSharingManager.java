// Stand-in for the vendor OS framework's audio-sharing manager (com.oplus.bluetooth.OplusA2dpSharingManager).
// A stock Bluetooth stack can't share one audio stream with two headsets: sharing is not
// available, nothing is being shared and a start request is refused.
package com.oplus.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public class OplusA2dpSharingManager {
    /** Sharing type while nothing is shared. */
    public static final int SHARING_TYPE_NONE = 0;

    private static final OplusA2dpSharingManager INSTANCE = new OplusA2dpSharingManager();

    private final List<OplusA2dpSharingStateCallback> callbacks = new CopyOnWriteArrayList<>();

    private OplusA2dpSharingManager() {
    }

    public static OplusA2dpSharingManager getOplusA2dpSharingManager() {
        return INSTANCE;
    }

    public boolean registerStateCallback(Executor executor, OplusA2dpSharingStateCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback is null");
        }
        if (callbacks.contains(callback)) {
            return false;
        }
        return callbacks.add(callback);
    }

    public boolean unregisterStateCallback(OplusA2dpSharingStateCallback callback) {
        if (!callbacks.remove(callback)) {
            throw new IllegalArgumentException("callback was not registered");
        }
        return true;
    }

    public boolean startSharing(BluetoothDevice device, int sharingType) {
        return false;
    }

    public int getSharingType() {
        return SHARING_TYPE_NONE;
    }

    public boolean isA2dpSharingAvailable() {
        return false;
    }
}
