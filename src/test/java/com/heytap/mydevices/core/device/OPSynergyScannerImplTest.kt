/*
 * Checks in a Robolectric test that one scan by OPSynergyScannerImpl brings a DeviceRegistry in
 * line with the device list the synergy service returns. The registry is seeded through a
 * dynamic-proxy DevicesManagerApi that answers only getDevices. The service reports itself unbound
 * and hands back a fixed list, and a recording DeviceCallback collects the resulting events in
 * order. Koin is started before the scan and stopped after it, since the scan resolves the app
 * Context from it. The test waits on a latch that the removal callback releases, and the expected
 * list puts that removal last.
 */
package com.heytap.mydevices.core.device

import android.app.Application
import android.content.Context
import app.core.Device
import app.core.DeviceActionApi
import app.core.DeviceCallback
import app.core.DeviceRegistry
import app.core.DevicesManagerApi
import app.core.ScannerResultCallback
import app.core.UiIpcManager
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.device.TSLItem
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
import java.lang.reflect.Proxy
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OPSynergyScannerImplTest {
    /**
     * Builds an implementation of interface T whose every method returns answer(method name). The
     * default answers null, so a method with a primitive return type must be given a value by
     * answer.
     */
    private inline fun <reified T> fake(crossinline answer: (String) -> Any? = { null }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            answer(method.name)
        } as T

    /** The synergy service, not bound yet: a scan asks it for the whole list. */
    private class SynergyService(private val answer: List<DeviceInfo>) : DeviceActionApi by (Proxy.newProxyInstance(
        DeviceActionApi::class.java.classLoader, arrayOf(DeviceActionApi::class.java)) { _, _, _ -> null } as DeviceActionApi) {
        // Every DeviceActionApi method not overridden here goes to the delegate proxy, which
        // returns null.
        override fun isServiceBound() = false
        // Answers at once on the calling thread with the fixed list and never calls onError.
        override fun getDeviceList(onError: (Int, String) -> Unit, onResult: (List<DeviceInfo>) -> Unit) = onResult(answer)
    }

    /** The scan's statistics read the app's context through Koin, as the core process starts it. */
    @Before
    fun setUp() {
        // The Context binding is a single, so every resolution during the test gets the same
        // Robolectric application.
        startKoin { modules(module { single<Context> { RuntimeEnvironment.getApplication() } }) }
    }

    @After
    fun tearDown() {
        // Koin's global context is process-wide; stopping it lets the next test's startKoin
        // succeed instead of finding one already started.
        stopKoin()
    }

    @Test
    fun aScanAddsNewSynergyDevicesUpdatesKnownOnesAndRemovesTheMissing() {
        // known is both in the registry and in the service's answer, so it is expected as an
        // update; gone is only in the registry, so it is expected as a removal.
        val known = DeviceInfo(id = "pad-1", type = DeviceType.PAD, feature = 0x100)
        val gone = DeviceInfo(id = "pc-1", type = DeviceType.COMPUTER, feature = 0x100)
        // The registry reads its starting devices from getDevices, and every other manager method
        // returns null. DeviceInfo values are listed as Device here.
        val registry = DeviceRegistry(fake<DevicesManagerApi> { if (it == "getDevices") listOf<Device>(known, gone) else null })
        // tv is only in the service's answer, so it is the one addition; its TSL item carries the
        // battery text checked below.
        val tv = DeviceInfo(id = "tv-1", type = DeviceType.TV, feature = 0x100, tslList = listOf(TSLItem("batteryLevel_1280_1", "130")))
        val events = mutableListOf<String>()
        // One count, released by the removal callback, which the expected order puts last.
        val done = CountDownLatch(1)
        val scanner = OPSynergyScannerImpl(registry, SynergyService(listOf(known, tv)), fake<UiIpcManager>())
        // Binding before scan() lets this recorder see every event the scan delivers; the
        // ScannerResultCallback is a null-returning fake.
        scanner.bind(object : DeviceCallback {
            override fun onDeviceAdded(deviceInfo: DeviceInfo) { events.add("added ${deviceInfo.id}") }
            override fun onDeviceConnectionStateChange(deviceInfo: DeviceInfo) {}
            override fun onDeviceUpdated(deviceInfo: DeviceInfo) { events.add("updated ${deviceInfo.id}") }
            override fun onDeviceRemoved(deviceId: String, isAccountExit: Boolean, pkg: String) {
                events.add("removed $deviceId")
                done.countDown()
            }
        }, fake<ScannerResultCallback>())

        scanner.scan()

        // Waits at most 5 s; the result is not checked, so a late or missing removal shows up in
        // the list comparison instead.
        done.await(5, TimeUnit.SECONDS)
        // The list pins both membership and order: updates of known devices, then additions, then
        // removals.
        assertEquals(listOf("updated pad-1", "added tv-1", "removed pc-1"), events)
        // A battery level above 100, even as text, is stored as 100.
        assertEquals(100, tv.tslList!!.single().value)
        scanner.stop()
    }
}
