package com.heytap.mydevices.core.device

import android.app.Application
import android.content.Context
import app.core.AgentManager
import app.core.BluetoothScanner
import app.core.ConfigRepository
import app.core.Device
import app.core.DeviceAppConfig2
import app.core.DeviceCache
import app.core.DeviceCallback
import app.core.DeviceIconConverter2
import app.core.DeviceLocalDao
import app.core.DeviceMonitor
import app.core.DevicesStore
import app.core.HomeDataSource
import app.core.KeepAliveManager
import app.core.OpScanner
import app.core.ScannerResultCallback
import app.core.SmartHomeScanner
import com.heytap.mydevices.core.receiver.AppReceiver
import com.oplus.mydevices.domain.entities.device.BatteryInfo
import com.oplus.mydevices.domain.entities.device.BatteryType
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DevicesManagerTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    private inline fun <reified T> fake(crossinline answer: (String, Array<Any?>?) -> Any? = { _, _ -> null }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            answer(method.name, args)
        } as T

    /** The device store of the database, in memory. */
    private val stored = linkedMapOf<String, Device>()
    private val store = fake<DevicesStore> { name, args ->
        when (name) {
            "getAllDevices" -> stored.values.filterIsInstance<DeviceInfo>()
            "addDevice", "saveDevice" -> (args!![0] as Device).let { stored[it.myDeviceId] = it; true }
            "remove" -> stored.remove(args!![0] as String) != null
            else -> null
        }
    }
    private var deviceCallback: DeviceCallback? = null
    private var resultCallback: ScannerResultCallback? = null

    /** The Bluetooth policy keeps what DevicesManager binds; the other two policies only take it. */
    private val bluetoothScanner = fake<BluetoothScanner> { name, args ->
        if (name == "bind") {
            deviceCallback = args!![0] as DeviceCallback
            resultCallback = args[1] as ScannerResultCallback
        }
        null
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun scannedDevicesAreStoredClampedAndDroppedWhenTheirAppNoLongerReportsThem() {
        startKoin {
            modules(module {
                single<Context> { context }
                single<SmartHomeScanner> { fake() }
                single<OpScanner> { fake() }
                single<BluetoothScanner> { bluetoothScanner }
            })
        }
        val dao = DeviceLocalDao(store)
        val manager = DevicesManager(
            DeviceCache(), fake<ConfigRepository>(), dao, KeepAliveManager(fake<AgentManager>()), AppReceiver(),
            fake<DeviceAppConfig2>(), fake<DeviceIconConverter2>(), DeviceMonitor(dao, fake<HomeDataSource>())
        )
        manager.create()

        val watch = DeviceInfo(id = "watch-1", packageName = "com.example.watch", type = DeviceType.WATCH,
            deviceStatusData = DeviceInfo.DeviceStatusData(batteryList = listOf(BatteryInfo(BatteryType.SINGLE, 150))))
        deviceCallback!!.onDeviceAdded(watch)

        assertEquals(listOf("watch-1"), manager.getDevices().map { it.myDeviceId })
        // A battery level out of range is stored as 100.
        assertEquals(100, stored.getValue("watch-1").batteryList.single().value)

        // The watch's app reports its devices again without it: cache and database drop it.
        resultCallback!!.onResult("com.example.watch", emptyList())
        assertTrue(manager.getDevices().isEmpty())
        assertTrue(stored.isEmpty())
        manager.release()
    }
}
