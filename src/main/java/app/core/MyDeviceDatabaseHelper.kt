/*
 * Owns the SQLite file device_cards.db at schema version 4 and brings older files up to it one
 * step at a time. A fresh install gets the final tables directly: devices and paired_device, each
 * unique on device_id. Upgrades chain the step methods. Step 1-to-2 converts legacy device_cards
 * rows into DeviceInfo records, 2-to-3 adds paired_device, and 3-to-4 is handed to
 * DbUpgrade3To4Processor, which drops the two tables step 2 created.
 */
package app.core

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.heytap.mydevices.core.converter.dbdata.DeviceCard
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceInfoKt

internal class MyDeviceDatabaseHelper(context: Context) :
    SQLiteOpenHelper(context, "device_cards.db", null, 4) {

    /**
     * card_model and device_ui_data are not created because the 3-to-4 step drops them. Fresh and
     * upgraded files therefore end with the same two tables.
     */
    override fun onCreate(db: SQLiteDatabase) {
        Logger2.infoWithTag(TAG, "onCreate")
        db.execSQL(
            "create table devices" +
                "(" +
                "_id integer primary key autoincrement, " +
                "device_data text, " +
                "device_id text, " +
                "unique(device_id)" +
                ")"
        )
        db.execSQL(
            "create table paired_device" +
                "(" +
                "_id integer primary key autoincrement, " +
                "device_id text, " +
                "data text, " +
                "unique(device_id)" +
                ")"
        )
        Logger2.infoWithTag(TAG, "onCreate end")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        Logger2.infoWithTag(TAG, "onUpgrade oldVersion:$oldVersion,newVersion:$newVersion")
        // Each step between the old and new version runs in order. For example, oldVersion 2 and
        // newVersion 4 run i=2 (upgradeToVersion3) and then i=3 (upgradeToVersion4). Any other
        // step number only logs a warning, so a new version needs its own branch.
        for (i in oldVersion until newVersion) {
            when (i) {
                1 -> upgradeToVersion2(db)
                2 -> upgradeToVersion3(db)
                3 -> upgradeToVersion4(db)
                else -> Logger2.warnTagged(TAG, "Invalid version upgrade")
            }
        }
        Logger2.infoWithTag(TAG, "onUpgrade end")
    }

    /**
     * 升级数据库:1->2，将DeviceCard表转换为deviceInfo表
     */
    fun migrateFromDeviceCards(db: SQLiteDatabase) {
        // Table creation, conversion, insert and drop share one transaction. If any of them
        // throws, the error is logged, none of the changes are kept, and device_cards stays in
        // place.
        db.beginTransaction()
        try {
            db.execSQL(
                "create table devices" +
                    "(" +
                    "_id integer primary key autoincrement, " +
                    "device_data text, " +
                    "device_id text, " +
                    "unique(device_id)" +
                    ")"
            )
            val deviceList = queryDeviceCards(db)
            // This must run before the drop below, because queryDeviceCards reads from
            // device_cards.
            insertDevices(deviceList, db)
            db.execSQL("drop table if exists device_cards")
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            Logger2.errorWithTag(TAG, "convertDeviceCardToDeviceInfo: ${e.message}")
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Each device is stored as its device_id plus the compressed JSON of the whole DeviceInfo, the
     * same encoding the 3-to-4 step writes. Since device_id is unique, a later duplicate makes
     * insert return -1 instead of throwing, so the first row with that id is kept.
     */
    fun insertDevices(deviceList: List<DeviceInfo>, db: SQLiteDatabase) {
        for (deviceInfo in deviceList) {
            val cv = ContentValues()
            cv.put("device_id", deviceInfo.myDeviceId)
            cv.put(
                "device_data",
                ZipCodec.of(JsonUtils.toJson2(deviceInfo)).value()
            )
            db.insert("devices", null, cv)
        }
    }

    fun upgradeToVersion2(db: SQLiteDatabase) {
        Logger2.infoWithTag(TAG, "upgrade from version 1 to version 2")
        // The migration commits or rolls back on its own. The two table creations below run after
        // it either way.
        migrateFromDeviceCards(db)
        db.execSQL(
            "create table card_model" +
                "(" +
                "_id integer primary key autoincrement, " +
                "cardModelId text, " +
                "productId text, " +
                "cardSpec integer, " +
                "modelData text, " +
                "unique(cardModelId)" +
                ")"
        )
        db.execSQL(
            "create table device_ui_data" +
                "(" +
                "_id integer primary key autoincrement, " +
                "uiDataId text, " +
                "deviceId text, " +
                "cardSpec integer, " +
                "layoutName text, " +
                "dslData text, " +
                "compress integer, " +
                "uiState integer, " +
                "unique(uiDataId)" +
                ")"
        )
    }

    fun upgradeToVersion3(db: SQLiteDatabase) {
        Logger2.infoWithTag(TAG, "upgrade from version 2 to version 3")
        db.execSQL(
            "create table paired_device" +
                "(" +
                "_id integer primary key autoincrement, " +
                "device_id text, " +
                "data text, " +
                "unique(device_id)" +
                ")"
        )
    }

    fun upgradeToVersion4(db: SQLiteDatabase) {
        DbUpgrade3To4Processor().upgrade(db)
    }

    /**
     * Each device_cards row is parsed as a DeviceCard, converted to a device model and then to a
     * DeviceInfo. Returns an empty list when the table is empty or the query itself fails.
     */
    fun queryDeviceCards(database: SQLiteDatabase): List<DeviceInfo> {
        val deviceList = ArrayList<DeviceInfo>()
        var cursor: Cursor? = null
        try {
            cursor = database.query("device_cards", null, null, null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // A row that fails to read or convert is logged and skipped, and the loop
                    // continues.
                    try {
                        val index = cursor.getColumnIndex("device_data")
                        if (index >= 0) {
                            // A null device_data throws here, and only that row is skipped.
                            val deviceCardStr = cursor.getString(index)!!
                            val deviceCard = JsonUtils.fromJson(deviceCardStr, DeviceCard::class.java)
                            val deviceModel = if (deviceCard != null) DeviceCardConverter.toDeviceModel(deviceCard) else null
                            val deviceInfo = deviceModel?.let { DeviceInfoKt.toDeviceInfo(it) }
                            // The extra fields are filled only when card, model and info all
                            // exist. packageName is set before tslList because the resolver is
                            // given it.
                            if (deviceInfo != null && deviceModel != null && deviceCard != null) {
                                deviceInfo.packageName = deviceCard.packageName
                                deviceInfo.productId = ProductConverter.INSTANCE.getProductId(deviceModel)
                                deviceInfo.categoryCode = ProductConverter.INSTANCE.getDeviceTypeName(deviceModel)
                                deviceInfo.tslList = TslListResolver.resolve(deviceModel, deviceInfo.packageName)
                                deviceInfo.extraMap = ExtraMapResolver.resolve(deviceModel)
                            }
                            if (deviceInfo != null && !deviceInfo.isSupportSmartHomeDevice) {
                                // 不需要存储智能家居设备信息,只存储连接的设备
                                deviceList.add(deviceInfo)
                            }
                        }
                    } catch (e: Exception) {
                        Logger2.errorWithTag(TAG, "queryDeviceCard row: ${e.message}")
                    }
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            Logger2.errorWithTag(TAG, "queryDeviceCard: ${e.message}")
        } finally {
            cursor?.close()
        }
        return deviceList
    }

    companion object {
        private const val TAG = "MyDeviceDatabaseHelper"
    }
}
