// Stand-in for the vendor OS framework's Bluetooth adapter extension (android.bluetooth.OplusBluetoothAdapter).
// A stock stack sends no extended headset events: callbacks are kept but never called.
package android.bluetooth;

import com.oplus.bluetooth.OplusBluetoothExtendFeatureCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OplusBluetoothAdapter {
    private static final OplusBluetoothAdapter INSTANCE = new OplusBluetoothAdapter();

    private final List<OplusBluetoothExtendFeatureCallback> callbacks = new CopyOnWriteArrayList<>();

    private OplusBluetoothAdapter() {
    }

    public static OplusBluetoothAdapter getOplusBluetoothAdapter() {
        return INSTANCE;
    }

    public boolean registerOplusBluetoothExtendFeatureCallback(OplusBluetoothExtendFeatureCallback callback) {
        if (callback == null || callbacks.contains(callback)) {
            return false;
        }
        return callbacks.add(callback);
    }

    public boolean unregisterOplusBluetoothExtendFeatureCallback(OplusBluetoothExtendFeatureCallback callback) {
        return callbacks.remove(callback);
    }
}
