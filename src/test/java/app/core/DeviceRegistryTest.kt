/*
 * Tests DeviceRegistry as a thin layer over DevicesManagerApi. With a recording service, lookups
 * return its device, and observer and scan calls reach the service in order. With no service,
 * lookups return null or an empty list and calls have no effect. The device is a dynamic proxy
 * that supports only identity equality and a constant hash, so any other use of it throws and
 * fails the test.
 */
package app.core

import android.app.Application
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceRegistryTest {

    /**
     * Equality is identity and the hash is fixed at 1, which is enough for list comparison and
     * assertSame.
     */
    private val device = Proxy.newProxyInstance(Device::class.java.classLoader, arrayOf(Device::class.java)) { proxy, method, args ->
        when (method.name) {
            "equals" -> proxy === args[0]
            "hashCode" -> 1
            else -> throw UnsupportedOperationException(method.name)
        }
    } as Device

    private class RecordingService(private val device: Device) : DevicesManagerApi {
        val calls = mutableListOf<String>()
        override fun create() {}
        override fun release() {}
        override fun getDevices(): List<Device> = listOf(device)
        /**
         * Finds the device only for id1 and only for address AA.
         */
        override fun getDeviceById(deviceId: String): Device? = device.takeIf { deviceId == "id1" }
        override fun getDeviceByAddress(address: String): Device? = device.takeIf { address == "AA" }
        override fun scanDeviceApp(packageName: String, isLaunchScan: Boolean) { calls += "scan:$packageName:$isLaunchScan" }
        override fun addListener(observer: DeviceListener) { calls += "add" }
        override fun removeListener(observer: DeviceListener) { calls += "remove" }
    }

    @Test
    fun callsReachTheDeviceServiceAndRestrictingAPackageScansItsApp() {
        val service = RecordingService(device)
        val registry = DeviceRegistry(service)
        val listener = object : DeviceListener {}

        assertSame(device, registry.findByDeviceId("id1"))
        assertSame(device, registry.findByAddress("AA"))
        assertNull(registry.findByAddress("BB"))
        assertEquals(listOf(device), registry.getDevices())
        registry.addObserver(listener)
        registry.removeObserver(listener)
        // Calls the Kotlin default-argument helper with mask 2, which marks the second parameter
        // as defaulted; the recorded scan:com.a:false shows the passed true is replaced by a
        // default of false.
        DeviceRegistry.`scanDeviceApp$default`(registry, "com.a", true, 2, null)
        registry.scanDeviceApp("com.b", true)
        // The observer calls come first, then the scans in call order.
        assertEquals(listOf("add", "remove", "scan:com.a:false", "scan:com.b:true"), service.calls)
    }

    @Test
    fun withoutAServiceLookupsAreEmptyAndCallsDoNothing() {
        // With a null service, each lookup must come back empty and each call must do nothing
        // without throwing.
        val registry = DeviceRegistry(null)
        assertNull(registry.findByDeviceId("id1"))
        assertNull(registry.findByAddress("AA"))
        assertTrue(registry.getDevices().isEmpty())
        registry.addObserver(object : DeviceListener {})
        registry.scanDeviceApp("com.a", false)
    }
}
