// Stand-in for the vendor OS framework's audio-sharing callback
// (com.oplus.bluetooth.OplusA2dpSharingStateCallback): told when sharing one audio stream with a
// second headset starts or stops.
package com.oplus.bluetooth;

import android.bluetooth.BluetoothDevice;

public abstract class OplusA2dpSharingStateCallback {
    public void onSharingStarted(int status, int errCode, int sharingType, BluetoothDevice primary, BluetoothDevice secondary) {
    }

    public void onSharingStopped(int status, int errCode, int sharingType, BluetoothDevice primary, BluetoothDevice secondary) {
    }
}
