/*
 * Describes one synergy device (identity strings, integer state and type codes, and a list of
 * DevicePropertyInternal entries) and moves it through an Android Parcel. writeToParcel writes
 * seven strings, then five ints, then the typed property list. The Parcel constructor reads them
 * back in exactly that order, so a new field has to go into both at the same position. Each
 * property in the list is rebuilt by DevicePropertyInternal's own CREATOR.
 */
package com.oplus.padconnect.devicecenter.device

import android.os.Parcel
import android.os.Parcelable
import app.core.AddressMasker
import java.util.ArrayList

data class SynergyDeviceInfoInternal(
    var deviceId: String?,
    var name: String?,
    var icon: String?,
    var mac: String?,
    var productId: String?,
    var modelId: String?,
    var packageName: String?,
    var feature: Int,
    var deviceState: Int,
    var coordinationType: Int,
    var deviceType: Int,
    var deviceProtocol: Int,
    var properties: ArrayList<DevicePropertyInternal>?

) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.createTypedArrayList(DevicePropertyInternal)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deviceId)
        parcel.writeString(name)
        parcel.writeString(icon)
        parcel.writeString(mac)
        parcel.writeString(productId)
        parcel.writeString(modelId)
        parcel.writeString(packageName)
        parcel.writeInt(feature)
        parcel.writeInt(deviceState)
        parcel.writeInt(coordinationType)
        parcel.writeInt(deviceType)
        parcel.writeInt(deviceProtocol)
        parcel.writeTypedList(properties)
    }

    /**
     * Returns 0 because no field here holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    // Identifying fields are masked before being printed
    override fun toString(): String {
        // Only deviceId, name, icon and mac go through AddressMasker; productId, modelId,
        // packageName, the integer codes and the properties are printed as they are.
        return "SynergyDeviceInfoInternal(deviceId=${AddressMasker.mask(
            deviceId
        )}, name=${AddressMasker.mask(name)}, icon=${
            AddressMasker.mask(icon)
        }, mac=${AddressMasker.mask(mac)}, productId=$productId, " +
                "modelId=$modelId, packageName=$packageName, " +
                "feature=$feature, deviceState=$deviceState, " +
                "coordinationType=$coordinationType, deviceType=$deviceType," +
                " deviceProtocol=$deviceProtocol, properties=$properties )"
    }

    companion object CREATOR : Parcelable.Creator<SynergyDeviceInfoInternal> {
        override fun createFromParcel(parcel: Parcel): SynergyDeviceInfoInternal {
            return SynergyDeviceInfoInternal(parcel)
        }

        override fun newArray(size: Int): Array<SynergyDeviceInfoInternal?> {
            return arrayOfNulls(size)
        }
    }
}
