// Stand-in for the vendor OS framework's headset feature callback
// (com.oplus.bluetooth.OplusBluetoothExtendFeatureCallback): told of battery, wear and noise-mode
// changes of a headset. Subclasses override what they need.
package com.oplus.bluetooth;

import android.bluetooth.BluetoothDevice;

public abstract class OplusBluetoothExtendFeatureCallback {
    public void onBatteryLevelChangedCallback(BluetoothDevice device, int[] batteryLevels) {
    }

    public void onWearStatusChangedCallback(BluetoothDevice device, int leftStatus, int rightStatus) {
    }

    public void onNoiseModeChangedCallback(BluetoothDevice device, int noiseMode) {
    }
}
