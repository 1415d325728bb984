/*
 * Checks how MyDeviceDatabaseHelper reads device cards from a version-1 database and how it
 * upgrades one. Each test builds the old device_cards table by hand, with rows whose device_data
 * is a card serialized by toJson, and reads them through queryDeviceCards. The first test then
 * marks the file as version 1 and opens it through the helper. The helper is expected to upgrade
 * it to version 4, fill the devices table and drop the old tables.
 */
package app.core

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import com.heytap.mydevices.core.converter.dbdata.DeviceCard
import com.oplus.mydevices.domain.entities.compat.DeviceModel
import com.oplus.mydevices.domain.entities.device.BatteryInfo
import com.oplus.mydevices.domain.entities.device.BatteryType
import com.oplus.mydevices.domain.entities.device.ConnectState
import com.oplus.mydevices.domain.entities.device.DeviceType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MyDeviceDatabaseHelperTest {

    /** A version-1 database's device card comes back as a DeviceInfo and moves into the devices table. */
    @Test
    fun upgradeFromVersion1MovesDeviceCardsIntoDevices() {
        val context = RuntimeEnvironment.getApplication()
        // modelId holds two parts joined by &, and only the part before & is expected back as
        // productId.
        val card = DeviceCard(
            cardId = "card1", deviceId = "dev1", deviceType = DeviceType.OTHER, modelId = "A1&B2", title = "Watch",
            packageName = "com.example.watch", connection = DeviceModel.Connection(ConnectState.CONNECTED),
            batteryList = listOf(BatteryInfo(BatteryType.SINGLE, 80, true))
        )
        // Creates the file at the path the helper opens. The databases directory is created first,
        // because a fresh test app may not have it yet.
        val old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("device_cards.db").apply { parentFile?.mkdirs() }, null)
        old.execSQL("create table device_cards(_id integer primary key autoincrement, device_data text)")
        old.execSQL("insert into device_cards(device_data) values(?)", arrayOf(toJson(card)))
        val helper = MyDeviceDatabaseHelper(context)

        // Reading the still-open old handle shows the card-to-DeviceInfo mapping. A CONNECTED
        // connection becomes online with that connect state, and the single battery becomes a tsl
        // entry with value 80.
        val info = helper.queryDeviceCards(old).single()
        assertEquals("dev1", info.myDeviceId)
        assertEquals("Watch", info.name)
        assertEquals("A1", info.productId)
        assertEquals("com.example.watch", info.packageName)
        assertTrue(info.online)
        assertEquals(ConnectState.CONNECTED, info.connectState)
        assertEquals(80, info.tslList!!.first { it.id == "batteryLevel_1280_1" }.value)
        // Setting the user version to 1 before closing makes the helper's next open see an old
        // database and run its upgrade.
        old.version = 1
        old.close()

        // Opening through the helper runs the upgrade, which should leave version 4 with the card
        // stored as a devices row.
        val db = helper.readableDatabase
        assertEquals(4, db.version)
        db.rawQuery("select device_id from devices", null).use {
            assertTrue(it.moveToFirst())
            assertEquals("dev1", it.getString(0))
        }
        // Neither of the old tables may remain after the upgrade.
        db.rawQuery("select name from sqlite_master where name in ('device_cards', 'card_model')", null).use {
            assertFalse(it.moveToFirst())
        }
    }

    /** A device card row without data is skipped; the cards after it are still read. */
    @Test
    fun aCardRowWithoutDataDoesNotLoseTheCardsAfterIt() {
        val context = RuntimeEnvironment.getApplication()
        val card = DeviceCard(
            cardId = "card2", deviceId = "dev2", deviceType = DeviceType.OTHER, modelId = "A1&B2", title = "Band",
            packageName = "com.example.band", connection = DeviceModel.Connection(ConnectState.CONNECTED)
        )
        // An in-memory database is enough here, because only queryDeviceCards runs and no upgrade
        // takes place.
        val old = SQLiteDatabase.create(null)
        old.execSQL("create table device_cards(_id integer primary key autoincrement, device_data text)")
        // The null-data row comes first, so the card after it is only returned if reading moves
        // past the bad row instead of stopping there.
        old.execSQL("insert into device_cards(device_data) values(null)")
        old.execSQL("insert into device_cards(device_data) values(?)", arrayOf(toJson(card)))

        assertEquals(listOf("dev2"), MyDeviceDatabaseHelper(context).queryDeviceCards(old).map { it.myDeviceId })
        old.close()
    }
}
