package com.heytap.mydevices.core.paireddevice

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Bundle
import app.core.AccountAction
import app.core.AccountDeviceAction
import app.core.CardSettingsStore
import app.core.DeviceRegistry
import app.core.PairedDeviceDaoApi
import app.core.PairedDeviceDbSource
import app.core.PairedDeviceRemoteSource
import app.core.PairedDeviceUsecase
import com.heytap.mydevices.core.export.ProviderCallProcessor
import com.heytap.mydevices.core.paireddevice.source.PairedDeviceSpSource
import com.heytap.mydevices.core.receiver.TimeReceiver
import com.oplus.mydevices.domain.entities.linkage.PairedDevice
import com.oplus.mydevices.domain.entities.response.BaseResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemProperties
import java.lang.reflect.Proxy

/**
 * Robolectric supplies a real Application and content resolver, which Table's change notification
 * and the provider processor use.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PairedDeviceRepositoryTest {

    /** The paired_device table as the DAO keeps it, which tells the list's observers of each write. */
    private class Table(vararg rows: PairedDevice) : PairedDeviceDaoApi {
        /**
         * Rows are keyed by deviceId, so writing a device whose id is already present replaces
         * that row instead of adding a second one.
         */
        val devices = rows.associateBy { it.deviceId }.toMutableMap()
        /**
         * Holds every ssoid passed to removeBySsoid, in call order, even when no row matched; the
         * first test reads it to see whose records were dropped.
         */
        val removedSsoids = mutableListOf<String>()
        /**
         * fromRemote is ignored; each row is stored, then observers of the paired_device URI are
         * told once per call, even for an empty list.
         */
        override fun insertOrUpdate(pairedDevices: List<PairedDevice>, fromRemote: Boolean): Boolean {
            pairedDevices.forEach { devices[it.deviceId] = it }
            RuntimeEnvironment.getApplication().contentResolver
                .notifyChange(Uri.parse("content://com.oplus.mydevices.DeviceCenterProvider/paired_device"), null)
            return true
        }
        /**
         * Only rows with boundStatus 1 count as valid; rows with any other status stay in the map
         * but are left out here.
         */
        override fun getValidDevices() = devices.values.filter { it.boundStatus == 1 }
        override fun getAllDevices() = devices.values.toList()
        override fun clear(): Boolean { devices.clear(); return true }
        override fun removeByDeviceIds(deviceIds: List<String>, fromRemote: Boolean): Boolean {
            deviceIds.forEach { devices.remove(it) }
            return true
        }
        /**
         * Reports success without removing any row.
         */
        override fun removeBoundDevice(fromRemote: Boolean) = true
        override fun removeBySsoid(ssoid: String, fromRemote: Boolean): Boolean {
            removedSsoids.add(ssoid)
            // removeAll returns true only when at least one row had that ssoid, e.g. false for an
            // ssoid with no rows.
            return devices.values.removeAll { it.ssoid == ssoid }
        }
        override fun findByDeviceId(deviceId: String) = devices[deviceId]
    }

    /**
     * A null ssoid makes isLogin false and stands for a signed-out user; one object serves as both
     * AccountAction and AccountDeviceAction.
     */
    private class Account(private val ssoid: String?, private val remote: List<PairedDevice>) : AccountAction, AccountDeviceAction {
        /**
         * Each updateDevice call adds "deviceId/boundStatus", e.g. "buds/2" after the control
         * centre's cancel.
         */
        val updates = mutableListOf<String>()
        override suspend fun isLogin() = ssoid != null
        override suspend fun getSsoid() = ssoid
        /**
         * Answers code 0 with a server id built from the device id, e.g. "buds" gives
         * "server-buds".
         */
        override suspend fun bindDevice(device: PairedDevice) = BaseResponse(0, data = "server-" + device.deviceId)
        override suspend fun updateDevice(device: PairedDevice): BaseResponse<Boolean> {
            updates += "${device.deviceId}/${device.boundStatus}"
            return BaseResponse(0, data = true)
        }
        /**
         * Every fetch returns the list given to the constructor with code 0, whether signed in or
         * not.
         */
        override suspend fun getBoundDevice(): BaseResponse<List<PairedDevice>>? = BaseResponse(0, data = remote)
        override suspend fun unbindDevice(devices: List<*>?) = BaseResponse(0, data = true)
    }

    private class Prefs : CardSettingsStore {
        /**
         * Entries are keyed "spName/key", so the same key in two preference files stays separate;
         * a getter returns its default when the entry is missing or holds another type.
         */
        val values = HashMap<String, Any>()
        override fun putBoolean(spName: String, key: String, value: Boolean) { values["$spName/$key"] = value }
        override fun getBoolean(spName: String, key: String, def: Boolean) = values["$spName/$key"] as? Boolean ?: def
        override fun putString(spName: String, key: String, value: String) { values["$spName/$key"] = value }
        override fun getString(spName: String, key: String, defaultValue: String) = values["$spName/$key"] as? String ?: defaultValue
        override fun putLong(spName: String, key: String, value: Long) { values["$spName/$key"] = value }
        override fun getLong(spName: String, key: String, def: Long) = values["$spName/$key"] as? Long ?: def
        override fun remove(spName: String, key: String) { values.remove("$spName/$key") }
    }

    /**
     * Builds a dynamic proxy for interface T whose every method returns null; T must be an
     * interface, and a proxied method with a primitive return type would throw on the null.
     */
    private inline fun <reified T> blank(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    @After
    fun tearDown() {
        // Stops the Koin context started by a test, so the next test's startKoin does not meet one
        // already running.
        stopKoin()
    }

    /**
     * Each call makes a new repository, but over the table and account passed in, so state left in
     * the table carries from one repository to the next.
     */
    private fun repository(table: Table, account: Account) = PairedDeviceRepository(
        RuntimeEnvironment.getApplication(),
        PairedDeviceDbSource(table),
        PairedDeviceRemoteSource(account),
        PairedDeviceSpSource(Prefs()),
        account,
        Dispatchers.Unconfined,
    )

    /**
     * A sync while signed in drops the records of another account and stores the account's bound
     * devices as the server lists them; signed out, the local list is cleared and the sync fails.
     */
    @Test
    fun syncReplacesTheLocalListWithTheAccountsDevices() = runBlocking {
        // A bound row of another account ("previous"), which the sync is expected to remove by its
        // ssoid.
        val table = Table(PairedDevice("old-watch", boundStatus = 1, ssoid = "previous"))
        val remote = listOf(
            PairedDevice("buds", boundStatus = 1, ssoid = "current", serverDeviceId = "s1"),
            PairedDevice("watch", boundStatus = 1, ssoid = "current", serverDeviceId = "s2"),
        )

        // Signed in as "current": the rows of "previous" are removed by ssoid, then the two remote
        // devices are stored, leaving exactly buds and watch.
        assertTrue(repository(table, Account("current", remote)).syncRemotePairedDevices())
        assertEquals(listOf("previous"), table.removedSsoids)
        assertEquals(setOf("buds", "watch"), table.devices.keys)

        // The same table with a signed-out account: the sync reports false and the table ends
        // empty.
        assertFalse(repository(table, Account(null, remote)).syncRemotePairedDevices())
        assertTrue(table.devices.isEmpty())
    }

    /**
     * On an OS with the audio switch, the core's paired-device manager syncs the account's devices
     * when it starts, and the control centre's cancel of a pairing marks the device invalid
     * through the repository, which tells the server.
     */
    @Test
    fun coreSyncsTheListAtStartAndTheControlCentreCancelsAPairing() {
        val app = RuntimeEnvironment.getApplication()
        // The only Koin binding is the application Context.
        startKoin { modules(module { single<Context> { app } }) }
        // Set before the manager is created, so its start-up sees this OS version.
        ShadowSystemProperties.override("mydevices.os_version", "27")
        val table = Table()
        val account = Account("current", listOf(PairedDevice("buds", boundStatus = 1, ssoid = "current", serverDeviceId = "s1")))
        // One usecase over one repository is shared by the manager and the provider processor, so
        // both act on the same table and account.
        val registry = PairedDeviceUsecase(repository(table, account))
        // create() runs the start-up sync on Dispatchers.Unconfined, so the table already holds
        // the remote device at the next assertion.
        PairedDeviceManager(
            registry, DeviceRegistry(null), TimeReceiver(app), blank(), blank(), Prefs(), Dispatchers.Unconfined, blank()
        ).create()
        assertEquals(setOf("buds"), table.devices.keys)

        // The cancel request names the device by deviceId and carries its mac.
        val extras = Bundle().apply { putString("deviceId", "buds"); putString("mac", "00:11:22:33:44:55") }
        val result = ProviderCallProcessor(app, registry, blank(), blank(), Dispatchers.Unconfined)
            .call("pairing_status", "cancel_device_pairing", extras)
        // The reply bundle holds a JSON string under "ipcResponse"; code 0 is read from it.
        assertEquals(0, JSONObject(result.getString("ipcResponse")!!).getInt("code"))
        // Exactly one server update, for buds, with boundStatus 2.
        assertEquals(listOf("buds/2"), account.updates)
    }
}
