package com.heytap.mydevices.core.device

import android.app.Application
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import app.core.AgentManager
import app.core.BluetoothScanner
import app.core.ConfigRepository
import app.core.Device
import app.core.DeviceAppConfigManagerApi
import app.core.DeviceCache
import app.core.DeviceCallback
import app.core.DeviceIconConverterApi
import app.core.DeviceLocalDao
import app.core.DeviceMonitor
import app.core.DeviceOperation
import app.core.DeviceRegistry
import app.core.DevicesStore
import app.core.HomeDataSource
import app.core.JsonUtils
import app.core.KeepAliveManager
import app.core.OpScanner
import app.core.ScannerResultCallback
import app.core.SmartHomeScanner
import com.heytap.mydevices.core.action.CoreBlueToothAction
import com.heytap.mydevices.core.bluetooth.OplusBluetoothAdapterWrapper
import com.heytap.mydevices.core.persist.DevicesDao
import com.heytap.mydevices.core.persist.DevicesProvider
import com.heytap.mydevices.core.receiver.AppReceiver
import com.heytap.mydevices.core.service.ContractFactory
import com.heytap.mydevices.core.service.CoreService
import com.heytap.mydevices.startProcess
import com.heytap.mydevices.waitFor
import com.oplus.mydevices.CardsApplication
import com.oplus.mydevices.domain.entities.compat.DeviceModel
import com.oplus.mydevices.domain.entities.device.BatteryInfo
import com.oplus.mydevices.domain.entities.device.BatteryType
import com.oplus.mydevices.domain.entities.device.ConnectState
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowContentResolver
import java.lang.reflect.Proxy
import java.time.Duration

// A sandbox of its own (keyed by an instrumented package that names no class): ScanPolicyFactory keeps the
// policies of the test class that ran first in a shared sandbox.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, instrumentedPackages = ["sandbox.devices"])
class DevicesManagerTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    companion object {
        fun <T> fake(type: Class<T>, answer: (String, Array<Any?>?) -> Any? = { _, _ -> null }): T =
            type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args -> answer(method.name, args) })

        private var deviceCallback: DeviceCallback? = null
        private var resultCallback: ScannerResultCallback? = null

        /**
         * The Bluetooth policy keeps what DevicesManager binds; the other two policies only take it. ScanPolicyFactory
         * keeps the first policies it is given for the class loader, so they are the same for every test.
         */
        private val bluetoothScanner = fake(BluetoothScanner::class.java) { name, args ->
            if (name == "bind") {
                deviceCallback = args!![0] as DeviceCallback
                resultCallback = args[1] as ScannerResultCallback
            }
            null
        }
        private val smartHomeScanner = fake(SmartHomeScanner::class.java)
        private val opScanner = fake(OpScanner::class.java)
    }

    private inline fun <reified T> fake(noinline answer: (String, Array<Any?>?) -> Any? = { _, _ -> null }): T =
        fake(T::class.java, answer)

    /** The device store of the database, in memory: each row is the device as it was saved (as JSON, as DevicesDao keeps it). */
    private val stored = linkedMapOf<String, Device>()
    private val store = fake<DevicesStore> { name, args ->
        when (name) {
            "getAllDevices" -> stored.values.filterIsInstance<DeviceInfo>()
            "addDevice", "saveDevice" -> (args!![0] as Device).let {
                stored[it.myDeviceId] = JsonUtils.fromJson(JsonUtils.toJson2(it), DeviceInfo::class.java)!!; true
            }
            "remove" -> stored.remove(args!![0] as String) != null
            else -> null
        }
    }
    private val dao = DeviceLocalDao(store)

    private fun createManager(monitor: DeviceMonitor): DevicesManager {
        startKoin {
            modules(module {
                single<Context> { context }
                single<SmartHomeScanner> { smartHomeScanner }
                single<OpScanner> { opScanner }
                single<BluetoothScanner> { bluetoothScanner }
            })
        }
        return DevicesManager(
            DeviceCache(), fake<ConfigRepository>(), dao, KeepAliveManager(fake<AgentManager>()), AppReceiver(),
            fake<DeviceAppConfigManagerApi>(), fake<DeviceIconConverterApi>(), monitor
        ).also { it.create() }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun scannedDevicesAreStoredClampedAndDroppedWhenTheirAppNoLongerReportsThem() {
        val manager = createManager(DeviceMonitor(dao, fake<HomeDataSource>()))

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

    /**
     * From the start of the core (as DeviceApplicationStartTest starts it): the linker, a device app of
     * support/device_app_config.json, is installed with a DEVICE_INFO provider. The store then holds the
     * devices its provider lists and no longer the one it dropped, and loses them when the linker is
     * uninstalled.
     */
    @Test
    // A sandbox of its own (keyed by an instrumented package that names no class): the started core
    // lives in process-wide singletons, which a shared sandbox keeps from the test that ran first.
    @Config(instrumentedPackages = ["sandbox.deviceApp"])
    fun anInstalledDeviceAppsDevicesFollowItsProviderAndGoWhenItIsUninstalled() {
        val linker = "com.oplus.linker"
        val pm = shadowOf(context.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = linker })
        val info = ProviderInfo().apply { packageName = linker; name = "$linker.Devices"; authority = "$linker.devices" }
        pm.addOrUpdateProvider(info)
        pm.addIntentFilterForProvider(ComponentName(linker, info.name), IntentFilter("oplus.devicecards.action.DEVICE_INFO"))
        val pc = DeviceModel("pc-1", "", name = "My PC", type = DeviceType.COMPUTER)
        ShadowContentResolver.registerProviderInternal(info.authority, object : ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
                MatrixCursor(arrayOf("device_data")).apply { addRow(arrayOf(JsonUtils.toJson2(pc))) }
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
            override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        })
        startProcess(context, context.packageName)
        Robolectric.buildContentProvider(DevicesProvider::class.java).create(DevicesProvider.AUTHORITY)
        // A device that the linker's provider no longer lists.
        val old = DeviceInfo("pc-old", packageName = linker)
        context.contentResolver.insert(DevicesDao.devicesUri, ContentValues().apply {
            put("device_id", old.myDeviceId); put("device_data", JsonUtils.toJson2(old))
        })
        val coreIntent = shadowOf(context).nextStartedService
        Robolectric.buildService(CoreService::class.java, coreIntent).create()

        // The core's device store (the rows it writes are encrypted, and Robolectric has no key store to do it).
        val stored = { ContractFactory.devicesContract.getDevices().map { it.myDeviceId to it.deviceAppPackage } }
        waitFor { stored() == listOf("pc-1" to linker) }
        assertEquals(listOf("pc-1" to linker), stored())

        pm.deletePackage(linker)
        context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:$linker")))
        waitFor { stored().isEmpty() }
        assertEquals(emptyList<Pair<String, String>>(), stored())
    }

    /**
     * The Bluetooth scanner changes the cached device in place and hands it to the manager: a headset's battery, a
     * speaker's alias and the headset's disconnect, broadcast as the system sends them, each reach the store.
     */
    @Test
    fun bluetoothBatteryAliasAndDisconnectBroadcastsReachTheStore() {
        shadowOf(context).grantPermissions("android.permission.BLUETOOTH_CONNECT")
        CardsApplication.setup(context)
        val workManager = DeviceWorkManager()
        val action = CoreBlueToothAction(workManager)
        val monitor = DeviceMonitor(dao, action)
        val manager = createManager(monitor)
        // The Bluetooth scanner, bound to what DevicesManager binds its Bluetooth policy with.
        val scanner = BlueToothScannerImpl(DeviceRegistry(manager), action, fake<DeviceOperation>(), fake<DeviceIconConverterApi>(), monitor, workManager)
        scanner.bind(deviceCallback!!, resultCallback!!)
        val deliver = { intent: Intent ->
            context.sendBroadcast(intent)
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(workManager.handler.looper).idleFor(Duration.ofMillis(1100)) // past the battery debounce
        }
        val (headset, speaker) = listOf("00:11:22:33:44:55" to "WH-1000", "00:11:22:33:44:66" to "Speaker").map { (address, name) ->
            OplusBluetoothAdapterWrapper.bluetoothAdapter.getRemoteDevice(address).also {
                shadowOf(it).setName(name)
                shadowOf(it).setUuids(arrayOf(OplusBluetoothAdapterWrapper.audioSinkUuid))
                // Audio service, audio/video headphones.
                shadowOf(it).setBluetoothClass(BluetoothClass::class.java.getDeclaredConstructor(Int::class.java)
                    .apply { isAccessible = true }.newInstance(0x200418))
                shadowOf(it).setConnected(true)
                shadowOf(it).setBatteryLevel(80)
                deliver(Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, it)
                    .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED))
            }
        }
        val row = { device: BluetoothDevice -> stored.values.single { it.macAddress == device.address } }
        assertEquals(listOf(80), row(headset).batteryList.map { it.value })

        shadowOf(headset).setBatteryLevel(35)
        deliver(Intent("android.bluetooth.device.action.BATTERY_LEVEL_CHANGED").putExtra(BluetoothDevice.EXTRA_DEVICE, headset)
            .putExtra("android.bluetooth.device.extra.BATTERY_LEVEL", 35))
        assertEquals(listOf(35), row(headset).batteryList.map { it.value })

        deliver(Intent(BluetoothDevice.ACTION_ALIAS_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, speaker)
            .putExtra(BluetoothDevice.EXTRA_NAME, "Garden Speaker"))
        assertEquals("Garden Speaker", row(speaker).deviceName)

        shadowOf(headset).setConnected(false)
        deliver(Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset))
        assertEquals(false to ConnectState.DISCONNECTED, row(headset).let { it.isConnected to it.deviceConnectState })
        scanner.stop()
        manager.release()
    }
}
