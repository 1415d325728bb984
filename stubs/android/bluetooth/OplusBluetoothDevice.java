// Stand-in for the vendor OS framework's Bluetooth device extension (android.bluetooth.OplusBluetoothDevice).
// A stock Bluetooth stack reports no battery array, no model and an empty feature mask. The phone's
// Bluetooth stack (its default adapter) keeps the extended feature states per device and feature as
// they are set (-1 until one is), and a device is AirPods when the host lists its address in the
// system property "mydevices.airpods_addresses" (addresses separated by commas).
package android.bluetooth;

import android.os.SystemProperties;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class OplusBluetoothDevice {
    /** Feature states by Bluetooth stack, then by "address/feature". */
    private static final Map<BluetoothAdapter, Map<String, Integer>> FEATURE_STATES =
            Collections.synchronizedMap(new WeakHashMap<>());

    private final BluetoothDevice device;

    public OplusBluetoothDevice(BluetoothDevice device) {
        this.device = device;
    }

    /** Battery levels of the headset parts (left, right, case); null when the stack has none. */
    public int[] getBatteryInfo() {
        return null;
    }

    public String getDeviceModel() {
        return null;
    }

    public int getDeviceExtendFeatureMask() {
        return 0;
    }

    /** State of one extended feature; -1 when none was set. */
    public int getExtendFeatureStatus(int featureType) {
        Integer status = featureStates().get(device.getAddress() + "/" + featureType);
        return status == null ? -1 : status;
    }

    /** Sets one extended feature of the headset. */
    public boolean setExtendFeatureStatus(int featureType, int featureStatus) {
        featureStates().put(device.getAddress() + "/" + featureType, featureStatus);
        return true;
    }

    private static Map<String, Integer> featureStates() {
        return FEATURE_STATES.computeIfAbsent(BluetoothAdapter.getDefaultAdapter(), adapter -> new ConcurrentHashMap<>());
    }

    public boolean checkIsAirpodsDevice() {
        return Arrays.asList(SystemProperties.get("mydevices.airpods_addresses").split(","))
                .contains(device.getAddress());
    }

    /** The vendor device class; 0 when the stack gives none. */
    public int getOplusBluetoothClass() {
        return 0;
    }
}
