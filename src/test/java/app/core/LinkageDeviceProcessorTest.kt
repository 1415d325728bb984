/*
 * Checks how LinkageDeviceProcessor answers sync requests, picking the case from a Bundle's
 * sync_device_type. The processor reads devices through a real DeviceRegistry over a fixed
 * two-device list, with one device online and one offline. It reads the phone's own name through a
 * proxy BtProfileManager. Device lists come back as JSON strings under device_list, the phone
 * under devices, and failures as an ipcResponse JSON carrying a code. Koin holds the application
 * Context during each test.
 */
package app.core

import android.app.Application
import android.content.Context
import android.os.Bundle
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import java.lang.reflect.Proxy
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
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
class LinkageDeviceProcessorTest {

    /**
     * Device source that answers only getDevices, with the given list; lookups by id or address
     * find nothing and listener calls are ignored.
     */
    private class Devices(private val devices: List<Device>) : DevicesManagerApi {
        override fun create() {}
        override fun release() {}
        override fun getDevices(): List<Device> = devices
        override fun getDeviceById(deviceId: String): Device? = null
        override fun getDeviceByAddress(address: String): Device? = null
        override fun scanDeviceApp(packageName: String, isLaunchScan: Boolean) {}
        override fun addListener(observer: DeviceListener) {}
        override fun removeListener(observer: DeviceListener) {}
    }

    /**
     * Answers only the two BtProfileManager calls the processor is expected to make, and throws
     * UnsupportedOperationException naming any other method.
     */
    private val btProfileManager = Proxy.newProxyInstance(
        BtProfileManager::class.java.classLoader, arrayOf(BtProfileManager::class.java)
    ) { _, method, _ ->
        when (method.name) {
            "getLocalDeviceName" -> "My phone"
            "isInUse" -> false
            else -> throw UnsupportedOperationException(method.name)
        }
    } as BtProfileManager

    private val processor = LinkageDeviceProcessor(
        DeviceRegistry(Devices(listOf(DeviceInfo("on", online = true, mac = "AA"), DeviceInfo("off", online = false, mac = "BB")))),
        btProfileManager
    )

    /**
     * Sends a request whose only extra is the sync type.
     */
    private fun request(type: Int) = processor.processRequest(Bundle().apply { putInt("sync_device_type", type) })

    /**
     * Reads the result code from the JSON string under ipcResponse; the !! throws if that key is
     * missing.
     */
    private fun code(result: Bundle) = JSONObject(result.getString("ipcResponse")!!).getInt("code")

    @Before
    fun setUp() {
        val context: Context = RuntimeEnvironment.getApplication()
        startKoin { modules(module { single<Context> { context } }) }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /** Type 1 lists every device, type 2 the connected ones, type 4 the phone itself; other types fail. */
    @Test
    fun requestTypesPickTheDevices() {
        // Maps a list result to the deviceId of each JSON entry, keeping the order of the
        // registry's list.
        val ids = { result: Bundle -> result.getStringArrayList("device_list")!!.map { JSONObject(it).getString("deviceId") } }
        assertEquals(listOf("on", "off"), ids(request(1)))
        // Type 2 leaves out the offline device.
        assertEquals(listOf("on"), ids(request(2)))

        val local = JSONObject(request(4).getString("devices")!!)
        assertEquals("My phone", local.getString("name"))
        // The expected feature is the OR of four values, 1 + 2 + 128 + 512 = 643. The expected
        // address is this fixed string rather than the mac of either device.
        assertEquals(1 or 2 or 128 or 512, local.getInt("feature"))
        assertEquals("02:00:00:00:00:00", local.getString("macAddress"))

        // An unknown type and a Bundle with no type at all both answer code 1.
        assertEquals(1, code(request(9)))
        assertEquals(1, code(processor.processRequest(Bundle())))
    }
}
