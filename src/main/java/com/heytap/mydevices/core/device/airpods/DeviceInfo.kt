/*
 * Holds a device's address, model, name, broadcast type, feature flags, signal strength, last
 * update time and pairing flag, and carries them across a Parcel. The parcel constructor must read
 * fields in the same order that writeToParcel writes them, and identity rests on the address
 * alone.
 */
package com.heytap.mydevices.core.device.airpods

import android.os.Parcel
import android.os.Parcelable

data class DeviceInfo constructor(
        val address: String,
        val deviceModel: String,
        val deviceName: String,
        val broadcastType: Int,
        val supportedFeatures: Int,
        val rssi: String,
        var lastUpdateTime: Long,
        var alreadyPaired: Boolean
) : Parcelable {
    /**
     * Reads fields in the exact order writeToParcel writes them: three strings, two ints, a
     * string, a long, then a boolean. A null string becomes empty instead of failing.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString() ?: "",
            parcel.readLong(),
            parcel.readBoolean()
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only the address decides equality, so two records for one device with different rssi or
     * names compare equal and collapse in sets or map keys.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (DeviceInfo::class.java != other?.javaClass) return false
        other as DeviceInfo
        return address == other.address
    }

    /**
     * Hashes the address only, matching equals.
     */
    override fun hashCode(): Int {
        return address.hashCode()
    }

    override fun toString(): String {
        return "DeviceInfo(address='$address', deviceModel='$deviceModel', deviceName='$deviceName', broadcastType=$broadcastType, supportedFeatures=$supportedFeatures, rssi=$rssi)"
    }

    override fun writeToParcel(parcel: Parcel, flag: Int) {
        parcel.writeString(address.toString())
        parcel.writeString(deviceModel.toString())
        parcel.writeString(deviceName.toString())
        parcel.writeInt(broadcastType)
        parcel.writeInt(supportedFeatures)
        parcel.writeString(rssi.toString())
        parcel.writeLong(lastUpdateTime);
        parcel.writeBoolean(alreadyPaired);
    }

    companion object CREATOR : Parcelable.Creator<DeviceInfo> {
        override fun createFromParcel(parcel: Parcel): DeviceInfo {
            return DeviceInfo(parcel)
        }

        override fun newArray(size: Int): Array<DeviceInfo?> {
            return arrayOfNulls(size)
        }
    }
}
