/*
 * Drives AirpodsManager's scan path in Robolectric: fake FusionService discoveries are fed in, the
 * manager lists the devices it accepts, and after a delay on the main looper it starts a discovery
 * activity. setUp prepares the process state the manager uses: the cards application, a Koin
 * Context, two overridden system properties and the Context cached in BaseApplication. tearDown
 * destroys the manager singleton and clears its IPC channel, so the next test does not reuse this
 * manager. The scan listener is registered asynchronously, so each test first repeats a discovery
 * until the manager lists it, and only then drives the looper clock.
 */
package com.heytap.mydevices.core.device.airpods

import android.app.Application
import android.content.Context
import android.os.Looper
import app.core.CachePathProvider
import app.core.DeviceIconConverterApi
import app.core.DeviceRegistry
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.core.seedling.SeedlingCardHelper
import com.oplus.mydevices.CardsApplication
import com.oplus.mydevices.domain.entities.ipc.InterProcessorPool
import com.oplus.pantaconnect.sdk.discovery.fusion.FusionService
import com.oplus.pantaconnect.sdk.discovery.fusion.ServiceInfo
import com.oplus.pantaconnect.sdk.discovery.fusion.ServiceNode
import com.oplus.pantaconnect.sdk.discovery.fusion.TerminalInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemProperties
import java.lang.reflect.Proxy
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AirpodsScanHelperTest {

    /**
     * Robolectric's application for this test; setUp also writes it into BaseApplication's cached
     * Context.
     */
    private val context: Application = RuntimeEnvironment.getApplication()

    private inline fun <reified T> fake(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    @Before
    fun setUp() {
        // Runs CardsApplication's setup against this test's application before Koin starts and
        // before any manager exists.
        CardsApplication.setup(context)
        startKoin { modules(module { single<Context> { context } }) }
        ShadowSystemProperties.override("persist.bluetooth.airpods_support", "true")
        // The phone's Bluetooth stack knows the devices found here as AirPods.
        ShadowSystemProperties.override("mydevices.airpods_addresses", "00:11:22:33:44:55,00:11:22:33:44:77")
        // BaseApplication keeps the Context it got first in this JVM, another test's app; the pop-up is started here.
        val contextLazy = BaseApplication::class.java.getDeclaredField("contextLazy").apply { isAccessible = true }.get(null)
        // Overwrites the stored value inside the lazy holder, which replaces a value already
        // computed. This relies on the lazy implementation keeping its value in a field named
        // _value.
        contextLazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(contextLazy, context)
    }

    @After
    fun tearDown() {
        // Drops the singleton so the next test's getInstance does not hand back this manager.
        AirpodsManager.destroyInstance()
        // Clears any channel left under METHOD_AIRPODS in the process-wide pool.
        InterProcessorPool.remove(AirpodsManager.METHOD_AIRPODS)
        stopKoin()
    }

    /** An AirPods Pro 2 proximity-pairing broadcast: length, manufacturer data of Apple (0x004C), 07 19 07, model 0x1420. */
    private fun foundAirpods(address: String, rssi: String) = ServiceNode(
        ServiceInfo(byteArrayOf(0x1E, 0xFF.toByte(), 0x4C, 0x00, 0x07, 0x19, 0x07, 0x14, 0x20) + ByteArray(22)),
        TerminalInfo(address, "Tom's AirPods Pro", rssi)
    )

    /** The scan listener is registered from the manager's scope, so the node is reported until it is heard. */
    private fun hearAirpodsNearby(manager: AirpodsManager) {
        // Bounded by 5 s; on timeout the loop just ends, and the caller's assertions report the
        // failure.
        val deadline = System.currentTimeMillis() + 5000
        while (manager.listDeviceInfoPair.isEmpty() && System.currentTimeMillis() < deadline) {
            // Sends the same strong (-40) report every 10 ms, because a report sent before the
            // listener exists is not heard.
            FusionService.serviceFound("Airpods", foundAirpods("00:11:22:33:44:55", "-40"))
            Thread.sleep(10)
        }
    }

    @Test
    fun airpodsFoundNearbyArePoppedUpAfterTheDelayAndWeakerReadingsAreNot() {
        // The helper's icon converter and cache path are null-returning fakes, and the registry is
        // built with null.
        val helper = SeedlingCardHelper(fake<DeviceIconConverterApi>(), DeviceRegistry(null), fake<CachePathProvider>())
        val manager = AirpodsManager.getInstance(helper)
        // create() registers the scan listener from the manager's scope, which is why the next
        // call polls.
        manager.create()

        hearAirpodsNearby(manager)
        // Exactly one entry: the address heard, with a model string that differs from the
        // terminal's name.
        assertEquals(listOf("00:11:22:33:44:55" to "AirPods Pro 2"), manager.listDeviceInfoPair.map { it.address to it.deviceModel })
        val main = shadowOf(Looper.getMainLooper())
        // At 99 ms of main-looper time nothing has started yet, and at 100 ms the pop-up has.
        // Together the two steps pin the delay at 100 ms.
        main.idleFor(Duration.ofMillis(99))
        assertNull(shadowOf(context).nextStartedActivity)
        main.idleFor(Duration.ofMillis(1))
        // nextStartedActivity also takes the intent off the shadow's queue, so the null check at
        // the end only sees later starts.
        val popUp = shadowOf(context).nextStartedActivity
        assertEquals("com.oplus.mydevices.AIRPODS_DISCOVERY", popUp.action)
        // Resolving the intent checks that the manifest maps the action to the discovery activity,
        // not just that an intent was sent.
        assertEquals("com.heytap.mydevices.core.ui.apple.AirpodsDiscoveryActivity",
            context.packageManager.resolveActivity(popUp, 0)!!.activityInfo.name)
        assertEquals("00:11:22:33:44:55", popUp.getParcelableExtra("device_info", DeviceInfo::class.java)!!.address)

        // Below the model's threshold (-50 here) a new device is neither listed nor popped up.
        FusionService.serviceFound("Airpods", foundAirpods("00:11:22:33:44:77", "-60"))
        // A full 100 ms gives any delayed pop-up for the weak device time to be posted.
        main.idleFor(Duration.ofMillis(100))
        assertEquals(listOf("00:11:22:33:44:55"), manager.listDeviceInfoPair.map { it.address })
        assertNull(shadowOf(context).nextStartedActivity)
    }

    /** An open-case broadcast (07 19 01) heard without a signal strength is passed over. */
    @Test
    fun anOpenCaseBroadcastWithoutSignalStrengthIsPassedOver() {
        val helper = SeedlingCardHelper(fake<DeviceIconConverterApi>(), DeviceRegistry(null), fake<CachePathProvider>())
        val manager = AirpodsManager.getInstance(helper)
        manager.create()
        // The first device is heard first, so the listener is known to be registered before the
        // open-case report is sent.
        hearAirpodsNearby(manager)
        // This report differs from foundAirpods in one broadcast byte and in having a null signal
        // strength.
        val openCase = ServiceNode(
            ServiceInfo(byteArrayOf(0x1E, 0xFF.toByte(), 0x4C, 0x00, 0x07, 0x19, 0x01, 0x14, 0x20) + ByteArray(22)),
            TerminalInfo("00:11:22:33:44:77", "Tom's AirPods Pro", null)
        )

        FusionService.serviceFound("Airpods", openCase)

        assertTrue(manager.listDeviceInfoOpen.isEmpty())
    }
}
