/*
 * Migrates the device store from schema 3 to 4. Inside one transaction it drops the card_model and
 * device_ui_data tables, reads each devices row into a DeviceInfo, sets its connectState and
 * writes it back. queryDevices has to run before updateDevices, which only touches the devices it
 * is given. An exception escaping either step is logged, and the transaction then ends without
 * success, so the drops are rolled back.
 */
package app.core

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.oplus.mydevices.domain.entities.device.ConnectState
import com.oplus.mydevices.domain.entities.device.DeviceInfo

internal class DbUpgrade3To4Processor {

    fun upgrade(db: SQLiteDatabase) {
        Logger2.infoWithTag(TAG, "upgrade from version 3 to version 4")
        try {
            db.beginTransaction()
            db.execSQL("drop table if exists card_model")
            db.execSQL("drop table if exists device_ui_data")
            val oldDeviceList = queryDevices(db)
            updateDevices(db, oldDeviceList)
            // This is reached only if nothing escaped. Errors caught inside queryDevices or
            // updateDevices still let the transaction commit.
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            Logger2.errorWithTag(TAG, "onUpgrade error: ${e.message}")
        } finally {
            db.endTransaction()
        }
    }

    fun queryDevices(database: SQLiteDatabase): List<DeviceInfo> {
        val deviceList = ArrayList<DeviceInfo>()
        var cursor: Cursor? = null
        try {
            Logger2.infoWithTag(TAG, "queryDevices")
            cursor = database.query("devices", null, null, null, null, null, null)?.let { CursorHelper.wrap(it) }
            cursor?.takeIf { it.moveToFirst() }?.let { c ->
                do {
                    val deviceDataIndex = c.getColumnIndex("device_data")
                    if (deviceDataIndex >= 0) {
                        // A null device_data throws here. The exception is caught outside the
                        // loop, so reading stops at that row and the devices parsed so far are
                        // returned.
                        val deviceData = c.getString(deviceDataIndex)!!
                        // Rows whose JSON does not parse to a DeviceInfo are skipped.
                        JsonUtils.fromJson(deviceData, DeviceInfo::class.java)?.let {
                            deviceList.add(it)
                        }
                    }
                } while (c.moveToNext())
            }
        } catch (e: Throwable) {
            Logger2.errorTagged(TAG, "query fatal error!", e)
        } finally {
            cursor?.close()
        }
        return deviceList
    }

    fun updateDevices(db: SQLiteDatabase, deviceList: List<DeviceInfo>) {
        for (deviceInfo in deviceList) {
            // Smart-home devices map to ON_LINE or OFF_LINE, and all others to CONNECTED or
            // DISCONNECTED. For example, a non-smart-home device with online true becomes
            // CONNECTED.
            if (deviceInfo.isSupportSmartHomeDevice) {
                if (deviceInfo.online) {
                    deviceInfo.connectState = ConnectState.ON_LINE
                } else {
                    deviceInfo.connectState = ConnectState.OFF_LINE
                }
            } else if (deviceInfo.online) {
                deviceInfo.connectState = ConnectState.CONNECTED
            } else {
                deviceInfo.connectState = ConnectState.DISCONNECTED
            }

            val cv = ContentValues()
            cv.put("device_id", deviceInfo.myDeviceId)
            cv.put(
                "device_data",
                ZipCodec.of(JsonUtils.toJson2(deviceInfo)).value()
            )
            // A failed update is logged and the loop moves on, so one bad row does not stop the
            // remaining devices.
            try {
                val result = db.update("devices", cv, "device_id = ?", arrayOf(deviceInfo.myDeviceId))
                Logger2.infoWithTag(TAG, "update devices $result")
            } catch (t: Throwable) {
                Logger2.errorTagged(TAG, "update error!", t)
            }
        }
    }

    companion object {
        private const val TAG = "DbUpgrade3To4Processor"
    }
}
