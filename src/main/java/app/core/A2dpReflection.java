/*
 * Exposes hidden A2DP members through reflection: the action broadcast when the active device
 * changes, and getting or setting the active device on a BluetoothA2dp proxy.
 */
package app.core;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;

public abstract class A2dpReflection {
    public static String activeDeviceChangedAction;

    static {
        // This literal stays in place whenever the static field lookup returns null, so the action
        // is never null after class initialisation.
        activeDeviceChangedAction = "android.bluetooth.a2dp.profile.action.ACTIVE_DEVICE_CHANGED";
        Object d = ReflectUtils.getStaticFieldValue(BluetoothA2dp.class, "ACTION_ACTIVE_DEVICE_CHANGED");
        if (d != null) {
            activeDeviceChangedAction = (String) d;
        }
    }

    public static BluetoothDevice getActiveDevice(BluetoothA2dp bluetoothA2dp) {
        Object androidPartyA2dp = ReflectUtils.invokeMethod(bluetoothA2dp, "getActiveDevice");
        return (BluetoothDevice) (androidPartyA2dp != null ? androidPartyA2dp : null);
    }

    public static boolean setActiveDevice(BluetoothA2dp bluetoothA2dp, BluetoothDevice bluetoothDevice) {
        Class[] clsArr = {BluetoothDevice.class};
        Object[] objArr = {bluetoothDevice};
        Object androidPartyA2dp = ReflectUtils.invokeMethodWithArgs(bluetoothA2dp, "setActiveDevice", clsArr, objArr);
        // A null reflective result is reported as false rather than thrown.
        if (androidPartyA2dp == null) {
            return false;
        }
        return (Boolean) androidPartyA2dp;
    }
}
