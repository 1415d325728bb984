/*
 * Holds one device property (id, value and owning device id) and flattens it into an Android
 * Parcel; writeToParcel and the Parcel constructor must keep the same field order, because the
 * three strings are read back by position alone.
 */
package com.oplus.padconnect.devicecenter.device

import android.os.Parcel
import android.os.Parcelable

/**
 * 设备属性
 */
data class DevicePropertyInternal(
    var propertyId: String?,
    var value: String?,
    var deviceId: String?
) : Parcelable {

    /**
     * A field that was written as null by writeString is read back as null here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(propertyId)
        parcel.writeString(value)
        parcel.writeString(deviceId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DevicePropertyInternal> {
        override fun createFromParcel(parcel: Parcel): DevicePropertyInternal {
            return DevicePropertyInternal(parcel)
        }

        override fun newArray(size: Int): Array<DevicePropertyInternal?> {
            return arrayOfNulls(size)
        }
    }
}
