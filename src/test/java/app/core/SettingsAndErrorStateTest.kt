package app.core

import android.app.Application
import android.content.Context
import com.oplus.networklib.NetworkMonitor
import com.heytap.mydevices.common.utils.NetworkMonitorWrapper
import com.oplus.mydevices.domain.entities.ipc.InterProcessorPool
import com.oplus.mydevices.domain.entities.model.CardModel
import com.oplus.mydevices.domain.entities.model.CardSpec
import java.lang.reflect.Proxy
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

    private class RecordingRepository : SettingsRepository2 {
        val calls = mutableListOf<String>()
        override fun addListener(listener: SettingsRepository2.Listener) {}
        override fun removeListener(listener: SettingsRepository2.Listener) {}
        override fun orderList(): List<String?> = emptyList()
        override fun getHideIds(): List<String> = emptyList()
        override fun saveOrderList(deviceIds: List<String>) { calls += "order:$deviceIds" }
        override fun removeSpecificOrder(deviceId: String) { calls += "removeOrder:$deviceId" }
        override fun hideDevice(hideIds: List<String>) {}
        override fun showDevices(showIds: List<String>) { calls += "show:$showIds" }
        override fun isHidden(deviceId: String): Boolean = false
        override fun onHideDeviceIdsChanged(hideIds: List<String>) { calls += "hidden:$hideIds" }
    }

    private class RecordingDevices : DeviceService2 {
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

    private fun device(id: String) = Proxy.newProxyInstance(
        Device::class.java.classLoader, arrayOf(Device::class.java)
    ) { _, method, _ ->
        if (method.name == "getMyDeviceId") id else throw UnsupportedOperationException(method.name)
    } as Device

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
        manager.create()
        val channel = InterProcessorPool.get("settings")!!

        channel.process("sort_change", "[\"b\",\"a\"]", null, 0)
        channel.process("visible_change", "not json", null, 0)
        devices.listeners.single().onDeviceAdded(device("d1"))
        assertEquals(listOf("order:[b, a]", "hidden:[]", "removeOrder:d1", "show:[d1]"), repository.calls)

        manager.release()
        assertNull(InterProcessorPool.get("settings"))
        assertTrue(devices.listeners.isEmpty())
    }

    @Test
    fun errorStateOnlyWithDevicesNoLoadedSmallCardAndNoNetwork() {
        startKoin { modules(module { single<Context> { context } }) }
        var connected = true
        var loaded = true
        val whiteList = Proxy.newProxyInstance(
            DeviceManager::class.java.classLoader, arrayOf(DeviceManager::class.java)
        ) { _, method, _ ->
            if (method.name == "isConnected") connected else throw UnsupportedOperationException(method.name)
        } as DeviceManager
        val cardModels = object : CardModelConfig {
            override fun addListener(listener: CardModelConfig.CardModelListener) {}
            override fun removeListener(listener: CardModelConfig.CardModelListener) {}
            override fun isCardModelLoaded(device: Device, cardSpec: CardSpec) = loaded && cardSpec == CardSpec.SMALL
            override fun recordCardModelLoaded(cardModels: List<CardModel>) {}
            override fun notifyLoaded(productId: String, cardSpec: CardSpec) {}
        }
        val checker = ErrorStateChecker(whiteList, cardModels)
        NetworkMonitorWrapper.currentNetworkType = NetworkMonitor.NetworkType.NO_NETWORK
        NetworkMonitorWrapper.lastStateChangeTime = System.currentTimeMillis()

        assertFalse(checker.isInErrorState(emptyList()))
        assertFalse(checker.isInErrorState(listOf(device("d1"))))
        connected = false
        assertTrue(checker.isInErrorState(listOf(device("d1"))))
        connected = true
        loaded = false
        assertTrue(checker.isInErrorState(listOf(device("d1"))))
        NetworkMonitorWrapper.currentNetworkType = NetworkMonitor.NetworkType.WIFI
        assertFalse(checker.isInErrorState(listOf(device("d1"))))
    }
}
