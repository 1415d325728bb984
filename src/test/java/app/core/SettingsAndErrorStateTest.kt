/*
 * Checks three pieces of device settings and error state. SettingsManager is driven through the
 * settings channel it registers in InterProcessorPool and through a device listener, while a
 * recording repository captures the effects. Two SettingsRepository instances share one map-backed
 * store to show that a device shown by the core side is no longer hidden on the card side.
 * ErrorStateChecker runs against a switchable connection proxy, a card-model config and
 * NetworkMonitorWrapper's static network state. tearDown resets that state, the pool and Koin
 * after every test.
 */
package app.core

import android.app.Application
import android.content.Context
import android.os.Bundle
import com.oplus.networklib.NetworkMonitor
import com.heytap.mydevices.common.utils.NetworkMonitorWrapper
import com.heytap.mydevices.core.settings.SettingsRepository
import com.oplus.mydevices.settings.CardSettingsAction
import com.oplus.mydevices.domain.entities.ipc.InterProcessorPool
import com.oplus.mydevices.domain.entities.model.CardModel
import com.oplus.mydevices.domain.entities.model.CardSpec
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsAndErrorStateTest {

    private val context: Application = RuntimeEnvironment.getApplication()

    /**
     * Logs only the calls the settings manager is expected to make, with their arguments; reads
     * answer empty lists and false.
     */
    private class RecordingRepository : SettingsRepositoryApi {
        val calls = mutableListOf<String>()
        override fun addListener(listener: SettingsRepositoryApi.Listener) {}
        override fun removeListener(listener: SettingsRepositoryApi.Listener) {}
        override fun orderList(): List<String?> = emptyList()
        override fun getHideIds(): List<String> = emptyList()
        override fun saveOrderList(deviceIds: List<String>) { calls += "order:$deviceIds" }
        override fun removeSpecificOrder(deviceId: String) { calls += "removeOrder:$deviceId" }
        override fun hideDevice(hideIds: List<String>) {}
        override fun showDevices(showIds: List<String>) { calls += "show:$showIds" }
        override fun isHidden(deviceId: String): Boolean = false
        override fun onHideDeviceIdsChanged(hideIds: List<String>) { calls += "hidden:$hideIds" }
    }

    /**
     * Keeps the listeners added to it, so the test can fire device events and check that release
     * removes them.
     */
    private class RecordingDevices : DevicesManagerApi {
        val listeners = mutableListOf<DeviceListener>()
        override fun create() {}
        override fun release() {}
        override fun getDevices(): List<Device> = emptyList()
        override fun getDeviceById(deviceId: String): Device? = null
        override fun getDeviceByAddress(address: String): Device? = null
        override fun scanDeviceApp(packageName: String, isLaunchScan: Boolean) {}
        override fun addListener(observer: DeviceListener) { listeners += observer }
        override fun removeListener(observer: DeviceListener) { listeners -= observer }
    }

    /**
     * A device that answers only getMyDeviceId; any other call throws
     * UnsupportedOperationException.
     */
    private fun device(id: String) = Proxy.newProxyInstance(
        Device::class.java.classLoader, arrayOf(Device::class.java)
    ) { _, method, _ ->
        if (method.name == "getMyDeviceId") id else throw UnsupportedOperationException(method.name)
    } as Device

    /**
     * InterProcessorPool and NetworkMonitorWrapper are static, so resetting them keeps one test's
     * channel or network state from reaching the next test.
     */
    @After
    fun tearDown() {
        InterProcessorPool.clear()
        NetworkMonitorWrapper.currentNetworkType = null
        stopKoin()
    }

    @Test
    fun settingsChannelCarriesOrderAndHiddenCardsFromTheUiProcess() {
        val repository = RecordingRepository()
        val devices = RecordingDevices()
        val manager = SettingsManager(context, DeviceVisibilityManager(repository), DeviceRegistry(devices))
        // create registers the settings channel on which the UI process's messages arrive.
        manager.create()
        val channel = InterProcessorPool.get("settings")!!

        // A JSON array of ids becomes the saved order, with the order kept.
        channel.process("sort_change", "[\"b\",\"a\"]", null, 0)
        // A payload that is not JSON is expected to arrive as an empty hidden list.
        channel.process("visible_change", "not json", null, 0)
        // A newly added device has its stored order removed and is then shown.
        devices.listeners.single().onDeviceAdded(device("d1"))
        assertEquals(listOf("order:[b, a]", "hidden:[]", "removeOrder:d1", "show:[d1]"), repository.calls)

        // release unregisters the channel and removes the device listener.
        manager.release()
        assertNull(InterProcessorPool.get("settings"))
        assertTrue(devices.listeners.isEmpty())
    }

    @Test
    fun aHiddenDeviceShownAgainByTheCoreShowsInTheCardProcess() {
        startKoin { modules(module { single<Context> { context } }) }
        // Only strings persist, under spName/key. Booleans and longs always give their defaults,
        // and remove does nothing.
        val prefs = mutableMapOf<String, String>()
        val store = object : CardSettingsStore {
            override fun putBoolean(spName: String, key: String, value: Boolean) {}
            override fun getBoolean(spName: String, key: String, def: Boolean) = def
            override fun putString(spName: String, key: String, value: String) { prefs["$spName/$key"] = value }
            override fun getString(spName: String, key: String, defaultValue: String) = prefs["$spName/$key"] ?: defaultValue
            override fun putLong(spName: String, key: String, value: Long) {}
            override fun getLong(spName: String, key: String, def: Long) = def
            override fun remove(spName: String, key: String) {}
        }
        // An IPC manager that answers null for every request, so the card-side repository gets
        // nothing through IPC.
        val ipc = object : UiIpcManager {
            override fun create() {}
            override fun release() {}
            override suspend fun remoteRequest(method: String?, requestFrom: String?, requestParam: String?, extras: Bundle?): Any? = null
        }
        // d1 starts out in the removed list, which the card side reads as hidden ids.
        store.putString("my_device", "removed_list", "d1")
        // Unconfined runs coroutines launched in this scope in the calling thread until they first
        // suspend.
        val scope = CoroutineScope(Dispatchers.Unconfined)
        // The core-side and card-side repositories differ only in their action and share the same
        // store and scope.
        val core = SettingsRepository(context, CardSettingsActionApiImpl(context, store), scope)
        val cards = SettingsRepository(context, CardSettingsAction(store, ipc), scope)
        assertEquals(listOf("d1"), cards.getHideIds())

        // The core side's show must become visible to the card side, whose own IPC returns
        // nothing.
        core.showDevices(listOf("d1"))

        assertEquals(emptyList<String>(), cards.getHideIds())
    }

    @Test
    fun errorStateOnlyWithDevicesNoLoadedSmallCardAndNoNetwork() {
        startKoin { modules(module { single<Context> { context } }) }
        var connected = true
        var loaded = true
        // isConnected answers the connected variable, so the test can flip it between checks;
        // other calls throw.
        val whiteList = Proxy.newProxyInstance(
            DeviceManager::class.java.classLoader, arrayOf(DeviceManager::class.java)
        ) { _, method, _ ->
            if (method.name == "isConnected") connected else throw UnsupportedOperationException(method.name)
        } as DeviceManager
        // A small card counts as loaded while loaded is true, and other specs never do.
        val cardModels = object : CardModelConfig {
            override fun addListener(listener: CardModelConfig.CardModelListener) {}
            override fun removeListener(listener: CardModelConfig.CardModelListener) {}
            override fun isCardModelLoaded(device: Device, cardSpec: CardSpec) = loaded && cardSpec == CardSpec.SMALL
            override fun recordCardModelLoaded(cardModels: List<CardModel>) {}
            override fun notifyLoaded(productId: String, cardSpec: CardSpec) {}
        }
        val checker = ErrorStateChecker(whiteList, cardModels)
        // Sets no network, with the last network change set to now.
        NetworkMonitorWrapper.currentNetworkType = NetworkMonitor.NetworkType.NO_NETWORK
        NetworkMonitorWrapper.lastStateChangeTime = System.currentTimeMillis()

        // With no devices there is no error state, even without network.
        assertFalse(checker.isInErrorState(emptyList()))
        // Connected, with a loaded small card: no error.
        assertFalse(checker.isInErrorState(listOf(device("d1"))))
        connected = false
        // Disconnected: error, even though the small card is loaded.
        assertTrue(checker.isInErrorState(listOf(device("d1"))))
        connected = true
        loaded = false
        // Connected but with no loaded small card: error.
        assertTrue(checker.isInErrorState(listOf(device("d1"))))
        NetworkMonitorWrapper.currentNetworkType = NetworkMonitor.NetworkType.WIFI
        // Once there is Wi-Fi, the same device list is no longer in error.
        assertFalse(checker.isInErrorState(listOf(device("d1"))))
    }
}
