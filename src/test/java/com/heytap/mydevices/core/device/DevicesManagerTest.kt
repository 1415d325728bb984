package com.heytap.mydevices.core.device

import android.app.Application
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
import app.core.JsonUtils
import app.core.KeepAliveManager
import app.core.OpScanner
import app.core.ScannerResultCallback
import app.core.SmartHomeScanner
import com.heytap.mydevices.DeviceApplication
import com.heytap.mydevices.core.persist.DevicesDao
import com.heytap.mydevices.core.persist.DevicesProvider
import com.heytap.mydevices.core.receiver.AppReceiver
import com.heytap.mydevices.core.service.ContractFactory
import com.heytap.mydevices.core.service.CoreService
import com.oplus.mydevices.domain.entities.compat.DeviceModel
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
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
        ShadowApplication.setProcessName(context.packageName)
        val app = DeviceApplication()
        ReflectionHelpers.callInstanceMethod<Any>(
            Application::class.java, app, "attach", ClassParameter.from(Context::class.java, context.baseContext)
        )
        app.onCreate()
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

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
    }
}
