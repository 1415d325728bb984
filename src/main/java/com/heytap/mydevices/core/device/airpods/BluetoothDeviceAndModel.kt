/*
 * Holds a BluetoothDevice with a model string and carries both through a Parcel. Equality and
 * hashing use only the device, so two instances with the same device and different models compare
 * equal and collide in sets and maps.
 */
package com.heytap.mydevices.core.device.airpods

import android.bluetooth.BluetoothDevice
import android.os.Parcel
import android.os.Parcelable

data class BluetoothDeviceAndModel(val bluetoothDevice: BluetoothDevice, val deviceModel: String) : Parcelable {

    /**
     * Reads the fields in the order writeToParcel writes them. A missing device throws
     * IllegalArgumentException, and a missing model becomes an empty string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(BluetoothDevice::class.java.classLoader, BluetoothDevice::class.java) ?: throw IllegalArgumentException("BluetoothDevice cannot be null"),
        parcel.readString() ?: ""
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as BluetoothDeviceAndModel
        return this.bluetoothDevice == other.bluetoothDevice
    }

    override fun hashCode(): Int {
        return bluetoothDevice.hashCode()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(bluetoothDevice, flags)
        parcel.writeString(deviceModel)
    }


    /**
     * Must be named CREATOR so that Parcel can rebuild instances of this class.
     */
    companion object CREATOR : Parcelable.Creator<BluetoothDeviceAndModel> {
        override fun createFromParcel(parcel: Parcel): BluetoothDeviceAndModel {
            return BluetoothDeviceAndModel(parcel)
        }

        override fun newArray(size: Int): Array<BluetoothDeviceAndModel?> {
            return arrayOfNulls(size)
        }
    }
}
