/*
 * Stores Device objects as rows behind a content provider and tells registered listeners when that
 * data changes. insertDevice and updateDevice first read the stored row with queryDevice and skip
 * the write when nothing differs. addDevice and saveDevice wrap them and post a change on
 * devicesUri only when a row was really written, and remove does the same for deletes. One
 * ContentObserver is registered with the resolver when the first listener arrives, and it passes
 * every change on devicesUri to all listeners. With a null context the resolver is null, so every
 * read returns nothing and every write reports false.
 */
package com.heytap.mydevices.core.persist

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import com.heytap.mydevices.core.utils.safeLogString
import com.heytap.mydevices.statistics.case_.DeviceMainPageEvent
import com.oplus.mydevices.domain.entities.device.ConnectState
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import app.core.Device
import app.core.DeviceManager
import app.core.DevicesStore
import app.core.JsonUtils
import app.core.Logger2
import app.core.UriFactory
import app.core.ZipCodec
import java.util.concurrent.CopyOnWriteArrayList

class DevicesDao(private val context: Context?) : DevicesStore {


    /**
     * A copy-on-write list lets onChange iterate over the listeners while another thread registers
     * a new one.
     */
    private var observers: MutableList<DeviceManager.Listener> = CopyOnWriteArrayList<DeviceManager.Listener>()

    val mResolver: ContentResolver? by lazy {
        context?.contentResolver
    }

    companion object {
        private const val TAG = "DevicesDao"

        /**
         * Falls back to Uri.EMPTY when the factory returns null, so neither URI property is null.
         */
        val devicesUri = UriFactory.buildUri(
            DevicesProvider.AUTHORITY,
            "devices"
        ) ?: Uri.EMPTY

        val connectStateChangeUri = UriFactory.buildUri(
            DevicesProvider.AUTHORITY,
            "connectstate_change"
        ) ?: Uri.EMPTY
    }

    /**
     * Built without a Handler, so onChange runs on whichever thread delivers the notification.
     * onChanged carries no detail of which row changed.
     */
    private val observer: ContentObserver = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            Logger2.debugWithTag(TAG, "on change. observer size : ${observers.size}")
            observers.forEach {
                it.onChanged()
            }
        }
    }

    fun insertDevice(device: Device): Boolean {

        // Rewrites are skipped when the stored copy equals the incoming one by Device
        // equality. The false return then makes addDevice send no notification and report result
        // code 1.
        if (queryDevice(device.myDeviceId) == device) {
            Logger2.infoWithTag(TAG, "current card is the same in db, no need to insert or update")
            return false
        }
        // The device is turned into JSON, compressed, and stored as a string under device_data,
        // keyed by device_id.
        val values = ContentValues().apply {
            put("device_id", device.myDeviceId)
            put(
                "device_data", ZipCodec.compress(
                    JsonUtils.toJson2(device)
                ).asString()
            )
        }

        return try {
            val uri = mResolver?.insert(
                devicesUri,
                values
            )
            Logger2.infoWithTag(
                TAG,
                "insert uri: $uri, device = ${device.safeLogString()}"
            )
            // Success means the provider returned a URI. DevicesProvider returns null for an
            // unmatched URI or an insert that throws.
            uri != null
        } catch (e: Throwable) {
            Logger2.errorWithTag(TAG, "insert error!", e)
            false
        }
    }

    /**
     * Returns the first row whose device_id matches, parsed as DeviceInfo. It returns null when
     * the resolver is missing, no row matches, the column is absent or parsing throws. The cursor
     * is closed in every case.
     */
    override fun queryDevice(deviceId: String): Device? {
        var cursor: Cursor? = null
        var card: Device? = null
        try {
            cursor = mResolver?.query(
                devicesUri, null, "device_id = ?",
                arrayOf(deviceId), null
            )
            Logger2.debugWithTag(TAG, "query count: ${cursor?.count}")
            if (cursor != null && cursor.moveToFirst()) {
                var deviceJson: String
                val index = cursor.getColumnIndex("device_data")
                if (index >= 0) {
                    deviceJson = cursor.getString(index)
                    card = JsonUtils.fromJson(deviceJson, DeviceInfo::class.java)
                }
            }
        } catch (e: Throwable) {
            Logger2.errorWithTag(TAG, "query one error!", e)
        } finally {
            cursor?.close()
        }
        return card
    }

    /**
     * Rows go into a map keyed by device_id, so a repeated id keeps its last row, and toSet then
     * drops equal DeviceInfo values. A null parse result makes !! throw, which ends the loop in
     * the catch and returns only the devices read before that row.
     */
    override fun getAllDevices(): List<DeviceInfo> {
        var cursor : Cursor? = null
        val devicesMap = mutableMapOf<String, DeviceInfo>()
        try {
            cursor = mResolver?.query(devicesUri, null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    var deviceJson: String
                    var deviceId: String
                    val index = cursor.getColumnIndex("device_data")
                    val deviceIdIndex =
                        cursor.getColumnIndex("device_id")
                    if (index >= 0 && deviceIdIndex >= 0) {
                        deviceJson = cursor.getString(index)
                        deviceId = cursor.getString(deviceIdIndex)
                        val device = JsonUtils.fromJson(deviceJson, DeviceInfo::class.java)!!
                        devicesMap[deviceId] = device
                    }
                } while (cursor.moveToNext())
            }
        } catch (e: Throwable) {
            Logger2.errorWithTag(TAG, "error when parse device", e)
        } finally {
            cursor?.close()
        }
        val list = devicesMap.values.toSet().toList()
        Logger2.infoWithTag(TAG, "$devicesUri, query, product id list: ${
            list.map {
                it.deviceProductId
            }
        }")
        return list

    }

    /**
     * Only the first listener registers the shared ContentObserver. With notifyForDescendants set
     * to true, it also hears URIs below devicesUri.
     */
    override fun registerObserver(observer: DeviceManager.Listener) {
        Logger2.infoWithTag(TAG, "register observer.")
        val wasEmpty = this.observers.isEmpty()
        this.observers.add(observer)
        if (wasEmpty) {
            mResolver?.registerContentObserver(devicesUri, true, this.observer)
        }
    }

    override fun updateConnectionState(device: Device) {
        val isSupportBlueToothDevice = device.isSupportBlueToothDevice
        // The transitional CONNECTING and DISCONNECTING states post nothing. Any other state posts
        // a change with the Bluetooth flag as a query parameter; for example, a flag of true
        // appends isSupportBlueToothDevice=true to connectStateChangeUri.
        if (device.deviceConnectState != ConnectState.CONNECTING
            && device.deviceConnectState != ConnectState.DISCONNECTING) {
            Logger2.infoWithTag(TAG,"updateConnectionState")
            val notifyUri = connectStateChangeUri.buildUpon()
                .appendQueryParameter(
                    "isSupportBlueToothDevice",
                    isSupportBlueToothDevice.toString()
                )
                .build()

            mResolver?.notifyChange(notifyUri, null)
        }
    }

    /**
     * This only updates an existing row. If no row has this device_id, the update touches zero
     * rows, so nothing is posted and false is returned.
     */
    override fun saveDevice(device: Device): Boolean {
        if (updateDevice(device)) {
            notifyDevicesChanged()
            return true
        }

        return false
    }

    /**
     * The time since the device's creation time goes to the statistics event with code 0 when a
     * row was written, and code 1 when the write was skipped or failed.
     */
    override fun addDevice(device: Device): Boolean {
        if (insertDevice(device)) {
            notifyDevicesChanged()
            DeviceMainPageEvent.addDeviceTime(device.deviceType.toString(), System.currentTimeMillis() - device.deviceCreateTime, 0)
            return true
        }
        DeviceMainPageEvent.addDeviceTime(device.deviceType.toString(), System.currentTimeMillis() - device.deviceCreateTime, 1)

        return false
    }

    fun notifyDevicesChanged() {
        mResolver?.notifyChange(devicesUri, null, 32768)
    }


    /**
     * Uses the same unchanged-row check and encoding as insertDevice but writes only through
     * update on the matching device_id. True therefore means at least one existing row was
     * changed.
     */
    fun updateDevice(device: Device): Boolean {
        if (queryDevice(device.myDeviceId) == device) {
            Logger2.infoWithTag(TAG, "current card is the same in db, no need to insert or update")
            return false
        }

        val values = ContentValues().apply {
            put("device_id", device.myDeviceId)
            put(
                "device_data", ZipCodec.compress(
                    JsonUtils.toJson2(device)
                ).asString()
            )
        }

        return try {

            val result = mResolver?.update(
                devicesUri, values, "device_id = ?",
                arrayOf(device.myDeviceId)
            ) ?: 0
            Logger2.infoWithTag(
                TAG,
                "update devices $result, device = ${device.safeLogString()}"
            )
            result > 0
        } catch (e: Throwable) {
            Logger2.errorWithTag(TAG, "update error!", e)
            false
        }
    }


    /**
     * A change is posted only when at least one row was deleted. Any exception yields false with
     * no notification.
     */
    override fun remove(deviceId: String): Boolean {
        val result = try {

            val deletedRows =
                mResolver?.delete(
                    devicesUri,
                    "device_id = ?",
                    arrayOf(deviceId)
                ) ?: 0

            Logger2.logWithTag(TAG, "remove delete devices $deletedRows")
            if (deletedRows > 0) {
                notifyDevicesChanged()
            }
            deletedRows > 0
        } catch (e: Throwable) {
            Logger2.errorWithTag(TAG, "remove error", e)
            false
        }
        return result
    }

}
