/*
 * Keeps paired-device records in a content-provider table keyed by device_id. Writes store each
 * device as JSON passed through ZipCodec, and reads parse the data column back as JSON.
 * insertOrUpdate looks each device up to sort it into new or changed. The remove methods delete
 * row by row through removeByDeviceId. Public write methods report the ids they changed through
 * notifyChanged, which posts a change notification from a coroutine on the injected dispatcher.
 * Query methods close their cursor in finally and return an empty list or null on error.
 */
package com.heytap.mydevices.core.paireddevice

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.net.Uri
import app.core.AddressMasker
import app.core.JsonUtils
import app.core.Logger2
import app.core.PairedDeviceDaoApi
import app.core.UriFactory
import app.core.ZipCodec
import app.core.isValidDevice
import com.oplus.mydevices.domain.entities.event.ContentEvent
import com.oplus.mydevices.domain.entities.linkage.PairedDevice
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PairedDeviceDao(
    private val appContext: Context, private val ioDispatcher: CoroutineDispatcher
) : PairedDeviceDaoApi {

    companion object {

        private const val TAG = "PairedDeviceDao"

        /**
         * The elvis fallback keeps contentUri non-null even when UriFactory returns null.
         */
        private val contentUri = UriFactory.buildUri("com.oplus.mydevices.DeviceCenterProvider", "paired_device") ?: Uri.EMPTY

    }

    override fun insertOrUpdate(pairedDevices: List<PairedDevice>, fromRemote: Boolean): Boolean {
        Logger2.logger.debugWithTag(TAG, "insertOrUpdate, pairedDevices = $pairedDevices, fromRemote = $fromRemote")
        val insertList = mutableListOf<PairedDevice>()
        val updateList = mutableListOf<PairedDevice>()
        pairedDevices.forEach { pairedDevice ->
            val cacheDevice = findByDeviceId(pairedDevice.deviceId)
            // findByDeviceId also returns null when its query throws, so a failed lookup sends the
            // device to the insert list.
            if (cacheDevice == null) {
                insertList.add(pairedDevice)
            } else if (cacheDevice != pairedDevice) {
                Logger2.logger.debugWithTag(TAG, "add pairedDevice to updateList, cacheDevice = $cacheDevice, pairedDevice = $pairedDevice")
                updateList.add(pairedDevice)
            }
        }
        if (insertList.isNotEmpty()) {
            insertDevices(insertList)
        }
        if (updateList.isNotEmpty()) {
            // Inserts notify ADD with fromRemote left at its default of false, while updates pass
            // the caller's flag through.
            updateDevices(updateList, fromRemote)
        }
        // Returns true whether or not any row was written; per-device failures are only logged.
        return true
    }

    override fun getValidDevices(): List<PairedDevice> {
        var cursor: Cursor? = null
        return try {
            cursor = appContext.contentResolver.query(contentUri, null, null, null, null)
            // The inner return hands back the filtered list directly, keeping only rows
            // isValidDevice accepts; finally still closes the cursor.
            return parseCursor(cursor)
                .filter { isValidDevice(it) }
        } catch (throwable: Throwable) {
            Logger2.logger.errorWithTag(TAG, "query error!", throwable)
            emptyList()
        } finally {
            cursor?.close()
        }
    }

    override fun getAllDevices(): List<PairedDevice> {
        var cursor: Cursor? = null
        return try {
            cursor = appContext.contentResolver.query(contentUri, null, null, null, null)
            return parseCursor(cursor)
        } catch (throwable: Throwable) {
            Logger2.logger.errorWithTag(TAG, "query error!", throwable)
            emptyList()
        } finally {
            cursor?.close()
        }
    }

    override fun clear(): Boolean {
        Logger2.logger.verboseWithTag(TAG, "clear")
        // Only SQLiteException is caught here, so other exceptions from delete propagate. CLEAR is
        // sent with an empty id list whenever delete returns, even if it removed zero rows.
        val count = try {
            appContext.contentResolver.delete(contentUri, null, null)
                .also {
                    notifyChanged(ContentEvent.CLEAR, emptyList())
                }

        } catch (sqLiteException: SQLiteException) {
            Logger2.logger.errorWithTag(TAG, "clean error", sqLiteException)
            0
        }
        // Example: deleting 3 rows returns true, while an empty table or a caught SQLiteException
        // returns false.
        return count > 0
    }

    private fun removeByDeviceId(deviceId: String): Boolean {
        // Sends no notification itself. Callers gather the ids for which it returns true and send
        // one DELETE event for the batch.
        val args = arrayOf(deviceId)
        val count = try {
            appContext.contentResolver.delete(
                contentUri, "device_id = ?", args
            ).also {
                Logger2.logger.verboseWithTag(TAG, "removeInternal remove paired device $it")
            }
        } catch (throwable: Throwable) {
            Logger2.logger.errorWithTag(TAG, "remove error", throwable)
            0
        }
        return count > 0
    }

    override fun removeByDeviceIds(deviceIds: List<String>, fromRemote: Boolean): Boolean {
        Logger2.logger.verboseWithTag(TAG, "removeByDeviceIds")
        val idList = mutableListOf<String>()
        // Ids whose delete removed nothing are left out, so DELETE lists only rows actually
        // removed. Example: for [a, b] with only a stored, [a] is notified.
        for (deviceId in deviceIds) {
            if (removeByDeviceId(deviceId)) {
                idList.add(deviceId)
            }
        }
        if (idList.isNotEmpty()) {
            notifyChanged(ContentEvent.DELETE, idList, fromRemote)
        }
        return true
    }

    override fun removeBoundDevice(fromRemote: Boolean): Boolean {
        Logger2.logger.verboseWithTag(TAG, "removeBoundDevice")
        // Reads every row, then deletes only the rows isValidDevice accepts, with one provider
        // delete per device.
        val deviceInfos = getAllDevices()
            .filter { isValidDevice(it) }
        val idList = mutableListOf<String>()
        for (deviceInfo in deviceInfos) {
            if (removeByDeviceId(deviceInfo.deviceId)) {
                idList.add(deviceInfo.deviceId)
            }
        }
        if (idList.isNotEmpty()) {
            notifyChanged(ContentEvent.DELETE, idList, fromRemote)
        }
        return true
    }

    override fun removeBySsoid(ssoid: String, fromRemote: Boolean): Boolean {
        Logger2.logger.verboseWithTag(TAG, "removeBySsoid")
        // Matching by ssoid happens in memory over all rows; each match is then deleted by its
        // device_id.
        val deviceInfos = getAllDevices()
            .filter { it.ssoid == ssoid }
        val idList = mutableListOf<String>()
        for (deviceInfo in deviceInfos) {
            if (removeByDeviceId(deviceInfo.deviceId)) {
                idList.add(deviceInfo.deviceId)
            }
        }
        if (idList.isNotEmpty()) {
            notifyChanged(ContentEvent.DELETE, idList, fromRemote)
        }
        return true
    }

    override fun findByDeviceId(deviceId: String): PairedDevice? {
        val args = arrayOf(deviceId)
        var cursor: Cursor? = null
        return try {
            // If several rows share the id, only the first parsed row is returned; returning
            // inside try still runs finally.
            cursor = appContext.contentResolver.query(
                contentUri, null, "device_id = ?", args, null
            )
            val result: List<PairedDevice> = parseCursor(cursor)
            if (result.isNotEmpty()) {
                return result[0]
            }
            null
        } catch (throwable: Throwable) {
            Logger2.logger.errorWithTag(TAG, "query error!", throwable)
            null
        } finally {
            cursor?.close()
        }
    }

    private fun insertDevices(pairedDevices: List<PairedDevice>): Boolean {
        Logger2.logger.debugWithTag(TAG, "insertInternal")
        val insertDeviceIds = mutableListOf<String>()
        for (pairedDevice in pairedDevices) {
            if (insertDevice(pairedDevice)) {
                insertDeviceIds.add(pairedDevice.deviceId)
            }
        }
        if (insertDeviceIds.isNotEmpty()) {
            notifyChanged(ContentEvent.ADD, insertDeviceIds)
        }
        return true
    }

    private fun updateDevice(pairedDevice: PairedDevice): Boolean {
        val deviceJson = JsonUtils.toJson(pairedDevice)
        val encrypted = ZipCodec.encryptor.encrypt(deviceJson)
        // A blank key or iv is treated as a failed encryption. The device is skipped and left out
        // of the UPDATE notification.
        if (encrypted.key.isBlank() || encrypted.iv.isBlank()) {
            Logger2.logger.warnWithTag(
                TAG, "encrypt pairedDevice failed, skip update. deviceId=${AddressMasker.mask(pairedDevice.deviceId)}"
            )
            return false
        }
        val contentValues = ContentValues().apply {
            put("device_id", pairedDevice.deviceId)
            // Only encrypted.data is stored; key and iv are checked for blankness and nothing
            // more.
            put("data", encrypted.data)
        }
        val args = arrayOf(pairedDevice.deviceId)
        return try {
            appContext.contentResolver.update(
                contentUri, contentValues, "device_id = ?", args
            ) > 0
        } catch (throwable: Throwable) {
            Logger2.logger.errorWithTag(TAG, "update error!", throwable)
            false
        }
    }

    private fun updateDevices(pairedDevices: List<PairedDevice>, fromRemote: Boolean): Boolean {
        Logger2.logger.debugWithTag(TAG, "updateInternal")
        val insertDeviceIds = mutableListOf<String>()
        for (pairedDevice in pairedDevices) {
            if (updateDevice(pairedDevice)) {
                insertDeviceIds.add(pairedDevice.deviceId)
            }
        }
        if (insertDeviceIds.isNotEmpty()) {
            notifyChanged(ContentEvent.UPDATE, insertDeviceIds, fromRemote)
        }
        return true
    }

    private fun insertDevice(pairedDevice: PairedDevice): Boolean {
        val deviceJson = JsonUtils.toJson(pairedDevice)
        val encrypted = ZipCodec.encryptor.encrypt(deviceJson)
        // The same encryption check as in updateDevice applies; a failure skips the insert.
        if (encrypted.key.isBlank() || encrypted.iv.isBlank()) {
            Logger2.logger.warnWithTag(
                TAG, "encrypt pairedDevice failed, skip insert. deviceId=${AddressMasker.mask(pairedDevice.deviceId)}"
            )
            return false
        }
        val contentValues = ContentValues().apply {
            put("device_id", pairedDevice.deviceId)
            put("data", encrypted.data)
        }
        var uri: Uri? = null
        try {
            uri = appContext.contentResolver.insert(contentUri, contentValues)
            Logger2.logger.infoWithTag(TAG, "insert uri: $uri")
        } catch (throwable: Throwable) {
            Logger2.logger.errorWithTag(TAG, "insert error!", throwable)
        }
        // A null URI from insert, or a caught exception, counts as failure and keeps the id out of
        // the ADD notification.
        return uri != null
    }

    private fun parseCursor(cursor: Cursor?): List<PairedDevice> {
        Logger2.logger.debugWithTag(TAG, "parseCursor")
        val pairedDeviceList = mutableListOf<PairedDevice>()
        if (cursor == null) {
            return pairedDeviceList
        }
        // count is read only for the log line after the loop.
        val count = cursor.count
        if (cursor.moveToFirst()) {
            do {
                // The column index is looked up on every row. Without a data column every row is
                // skipped, and rows JsonUtils cannot turn into a PairedDevice are dropped.
                val encryptedColumn = cursor.getColumnIndex("data")
                if (encryptedColumn >= 0) {
                    val encryptedData = cursor.getString(encryptedColumn)
                    val pairedDevice = JsonUtils.fromJson(encryptedData, PairedDevice::class.java)
                    if (pairedDevice != null) {
                        pairedDeviceList.add(pairedDevice)
                    }
                }
            } while (cursor.moveToNext())
        }
        Logger2.logger.debugWithTag(TAG, "query count: $count, pairedDeviceList = $pairedDeviceList.")
        return pairedDeviceList
    }

    private fun notifyChanged(eventType: ContentEvent, notifyDeviceIds: List<String>, fromRemote: Boolean = false) {
        Logger2.logger.infoWithTag(TAG, "notifyChanged, eventType:${eventType.eventName}, fromRemote:$fromRemote")
        // Each call makes a fresh scope that is not kept, so the notification is sent
        // asynchronously and the caller returns first.
        val scope = CoroutineScope(ioDispatcher)
        scope.launch {
            val notifyUri = Uri.parse(contentUri.toString()).run {
                buildUpon().apply {
                    appendQueryParameter("myDeviceEvent", eventType.eventKey)
                    // The ids travel as JSON in the data parameter; if serialization yields null,
                    // an empty string is sent instead.
                    appendQueryParameter("data", JsonUtils.toJson(notifyDeviceIds) ?: "")
                    appendQueryParameter("fromRemote", fromRemote.toString())
                }.build()
            }
            // 32768 即 ContentResolver 中隐藏的 NOTIFY_NO_DELAY 标志
            appContext.contentResolver.notifyChange(notifyUri, null, 32768)
        }
    }

}
