/*
 * Describes one nearby device for the device manager: its identifiers, name, several addresses,
 * numeric state and type codes and a list of properties, held in mutable fields. The class is
 * Parcelable, so it can be flattened into an Android Parcel and rebuilt on the other side. The
 * Parcel constructor reads the values back in the exact order writeToParcel writes them, and the
 * CREATOR companion is the entry point Android uses to rebuild instances. equals and hashCode
 * cover every field, while toString masks the identifying and address fields before printing.
 */
package com.oplus.linker.devicemanager.device

import android.os.Parcel
import android.os.Parcelable
import app.core.AddressMasker
import com.oplus.padconnect.devicecenter.device.DevicePropertyInternal

/**
 * Being a data class, it still gets generated copy and componentN functions, but the equals,
 * hashCode and toString below replace the generated ones. Because every field is a var, changing
 * one alters equals and hashCode results, so an instance should not be changed while it is a key
 * in a hash-based collection.
 */
data class SynergyDeviceInfoInternal constructor(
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
    var properties: ArrayList<DevicePropertyInternal>?,
    var wlanMac: String?,
    var p2pMac: String?,
    var btMac: String?,
    var wlanIp: String?,
    var leId: String?,
    var oafId: String?
) : Parcelable {

    /**
     * Reads seven strings, five ints, the property list and six more strings. This is the same
     * sequence writeToParcel uses, and it must stay that way: if one field is moved on either
     * side, every later value is read into the wrong field.
     */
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
        parcel.createTypedArrayList(DevicePropertyInternal.CREATOR),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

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
        // A null properties list is written as a marker that createTypedArrayList turns back into
        // null, so null survives the round trip as null rather than becoming an empty list.
        parcel.writeTypedList(properties)
        parcel.writeString(wlanMac)
        parcel.writeString(p2pMac)
        parcel.writeString(btMac)
        parcel.writeString(wlanIp)
        parcel.writeString(leId)
        parcel.writeString(oafId)
    }

    /**
     * Returning 0 declares that the parcel carries no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SynergyDeviceInfoInternal) return false

        if (deviceId != other.deviceId) return false
        if (name != other.name) return false
        if (icon != other.icon) return false
        if (mac != other.mac) return false
        if (productId != other.productId) return false
        if (modelId != other.modelId) return false
        if (packageName != other.packageName) return false
        if (feature != other.feature) return false
        if (deviceState != other.deviceState) return false
        if (coordinationType != other.coordinationType) return false
        if (deviceType != other.deviceType) return false
        if (deviceProtocol != other.deviceProtocol) return false
        // ArrayList equality needs the same size and equal elements in the same order, so two
        // lists with the same properties in a different order are not equal.
        if (properties != other.properties) return false
        if (wlanMac != other.wlanMac) return false
        if (p2pMac != other.p2pMac) return false
        if (btMac != other.btMac) return false
        if (wlanIp != other.wlanIp) return false
        if (leId != other.leId) return false
        if (oafId != other.oafId) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field adds 0, and each step multiplies the running total by 31 before adding the
        // next field. For example, with every field null and every int 0, the result stays 0.
        var result = deviceId?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (icon?.hashCode() ?: 0)
        result = 31 * result + (mac?.hashCode() ?: 0)
        result = 31 * result + (productId?.hashCode() ?: 0)
        result = 31 * result + (modelId?.hashCode() ?: 0)
        result = 31 * result + (packageName?.hashCode() ?: 0)
        result = 31 * result + feature.hashCode()
        result = 31 * result + deviceState.hashCode()
        result = 31 * result + coordinationType.hashCode()
        result = 31 * result + deviceType.hashCode()
        result = 31 * result + deviceProtocol.hashCode()
        result = 31 * result + (properties?.hashCode() ?: 0)
        result = 31 * result + (wlanMac?.hashCode() ?: 0)
        result = 31 * result + (p2pMac?.hashCode() ?: 0)
        result = 31 * result + (btMac?.hashCode() ?: 0)
        result = 31 * result + (wlanIp?.hashCode() ?: 0)
        result = 31 * result + (leId?.hashCode() ?: 0)
        result = 31 * result + (oafId?.hashCode() ?: 0)
        return result
    }


    /**
     * deviceId, name, icon, mac, wlanMac, p2pMac, btMac and wlanIp go through AddressMasker.mask.
     * The other fields print as they are.
     */
    override fun toString(): String {
        return "SynergyDeviceInfoInternal(di=${AddressMasker.mask(deviceId)}," +
                " name=${AddressMasker.mask(name)}, icon=${AddressMasker.mask(icon)}," +
                " mac=${AddressMasker.mask(mac)}, productId=$productId, modelId=$modelId," +
                " packageName=$packageName, feature=$feature, deviceState=$deviceState," +
                " coordinationType=$coordinationType, deviceType=$deviceType, deviceProtocol=$deviceProtocol," +
                " properties=$properties, wlanMac=${AddressMasker.mask(wlanMac)}, p2pMac=${AddressMasker.mask(p2pMac)}, btMac=${AddressMasker.mask(btMac)}," +
                " wlanIp=${AddressMasker.mask(wlanIp)}, leId=$leId, oafId=$oafId)"
    }

    /**
     * Android looks up the static CREATOR field to rebuild instances. Naming the companion CREATOR
     * exposes it under that name.
     */
    companion object CREATOR : Parcelable.Creator<SynergyDeviceInfoInternal> {
        override fun createFromParcel(parcel: Parcel): SynergyDeviceInfoInternal {
            return SynergyDeviceInfoInternal(parcel)
        }

        /**
         * Returns an array of nulls of the requested size, which the caller fills.
         */
        override fun newArray(size: Int): Array<SynergyDeviceInfoInternal?> {
            return arrayOfNulls(size)
        }
    }
}
