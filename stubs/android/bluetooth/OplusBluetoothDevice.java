// Stand-in for the vendor OS framework's Bluetooth device extension (android.bluetooth.OplusBluetoothDevice).
// A stock Bluetooth stack reports no extended headset features: no battery array, no model, an
// empty feature mask, unknown feature states, and feature changes are refused.
package android.bluetooth;

public class OplusBluetoothDevice {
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

    /** State of one extended feature; -1 when unknown. */
    public int getExtendFeatureStatus(int featureType) {
        return -1;
    }

    /** Asks the headset to change a feature; false, as the stack can't. */
    public boolean setExtendFeatureStatus(int featureType, int featureStatus) {
        return false;
    }

    public boolean checkIsAirpodsDevice() {
        return false;
    }

    /** The vendor device class; 0 when the stack gives none. */
    public int getOplusBluetoothClass() {
        return 0;
    }
}
