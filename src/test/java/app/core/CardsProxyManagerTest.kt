/*
 * Tests CardsProxyManager against a stub device service, a reflective proxy for AgentManager and a
 * real KeepAliveManager, and uses the broadcasts Robolectric records to observe keep-alive
 * requests. The stubs and the proxy append to one shared calls list, which setUp clears after
 * construction so that calls made while building the manager are not counted. Koin is started with
 * only the application context before each test and stopped afterwards, and InterProcessorPool is
 * cleared so a channel registered by one test does not leak into the next.
 */
package app.core

import android.app.Application
import android.content.Context
import com.heytap.mydevices.core.config.ConfigurationManager
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.ipc.InterProcessorPool
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CardsProxyManagerTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * Shared log of stub calls: scans as scan:package:launchFlag and AgentManager calls by method
     * name.
     */
    private val calls = mutableListOf<String>()

    /** Devices of two apps; the TV card is never told about showing. */
    private val devices = listOf(
        DeviceInfo("tv", online = true, packageName = "com.tv", type = DeviceType.TV),
        DeviceInfo("watch", online = true, packageName = "com.watch", type = DeviceType.WATCH)
    )

    /**
     * Serves the two fixed devices; lookups by id search them by myDeviceId, and lookups by
     * address always return null.
     */
    private val deviceService = object : DevicesManagerApi {
        override fun create() {}
        override fun release() {}
        override fun getDevices(): List<Device> = devices
        override fun getDeviceById(deviceId: String): Device? = devices.find { it.myDeviceId == deviceId }
        override fun getDeviceByAddress(address: String): Device? = null
        override fun scanDeviceApp(packageName: String, isLaunchScan: Boolean) { calls += "scan:$packageName:$isLaunchScan" }
        override fun addListener(observer: DeviceListener) {}
        override fun removeListener(observer: DeviceListener) {}
    }

    /**
     * Dynamic proxy that logs the name of each AgentManager method called and returns null.
     */
    private val agentManager = Proxy.newProxyInstance(
        AgentManager::class.java.classLoader, arrayOf(AgentManager::class.java)
    ) { _, method, _ -> calls += method.name; null } as AgentManager

    private lateinit var manager: CardsProxyManager

    /**
     * Reads the flag extra of every NOTIFY_ALIVE broadcast sent so far, in order, with -1 when the
     * extra is absent.
     */
    private fun aliveFlags() = shadowOf(context).broadcastIntents
        .filter { it.action == KeepAliveManager.NOTIFY_ALIVE }
        .map { it.getIntExtra("flag", -1) }

    @Before
    fun setUp() {
        startKoin { modules(module { single<Context> { context } }) }
        // The manager and the KeepAliveManager share the same recording agent proxy.
        manager = CardsProxyManager(DeviceRegistry(deviceService), agentManager, KeepAliveManager(agentManager), context)
        // Drops calls made while the manager was being constructed.
        calls.clear()
    }

    @After
    fun tearDown() {
        stopKoin()
        InterProcessorPool.clear()
    }

    /**
     * Resuming known cards asks the keep-alive foreground, resuming unknown ones does not; pausing
     * keeps it while cards stay visible. A card that is not shown-dispatched reaches no device app.
     */
    @Test
    fun visibleCardsKeepTheAppInTheForeground() {
        // Only an unknown id is resumed, so one broadcast with flag 0 is expected.
        manager.resumeCards(listOf("nobody"), 2, "1")
        assertEquals(listOf(0), aliveFlags())

        // Expected flags after the first 0: resuming with the known tv gives 1, pausing with one
        // card still visible gives 1, and pausing to zero visible gives 0.
        manager.resumeCards(listOf("tv", "nobody"), 2, "1")
        manager.pauseCards(listOf("tv"), 1)
        manager.pauseCards(listOf("tv"), 0)
        assertEquals(listOf(0, 1, 1, 0), aliveFlags())

        // Refreshing an unknown id and dispatching an event for the TV card are both expected to
        // record no call.
        manager.refreshCard("nobody")
        manager.dispatchCardEvent(3, listOf(devices[0]))
        assertEquals(emptyList<String>(), calls)
    }

    /** Pre-refresh scans only the shown apps that allow a forced update, unrestricted. */
    @Test
    fun preRefreshScansTheForcedApps() {
        // Only com.watch belongs to a known device, so one scan with isLaunchScan false is
        // expected.
        manager.preRefreshCards(listOf("com.watch", "com.other"))
        assertEquals(listOf("scan:com.watch:false"), calls)
    }

    /** The cards channel is served between create and release, with the agent callback. */
    @Test
    fun cardsChannelLivesFromCreateToRelease() {
        manager.create()
        assertNotNull(InterProcessorPool.get("cached_cards_manage"))
        manager.release()
        assertNull(InterProcessorPool.get("cached_cards_manage"))
        assertEquals(listOf("registerAgentEventCallback", "unregisterAgentEventCallback"), calls)
    }

    /** Release ends the thread that served an app's card events. */
    @Test
    fun releaseEndsTheCardEventThreads() {
        // Loads a ConfigurationManager whose config API proxy answers every call with null, so
        // dispatching a card event can resolve a ConfigRepository from Koin.
        loadKoinModules(module {
            single<ConfigRepository> { ConfigurationManager(agentManager, context, Proxy.newProxyInstance(
                DeviceAppConfigManagerApi::class.java.classLoader, arrayOf(DeviceAppConfigManagerApi::class.java)) { _, _, _ -> null } as DeviceAppConfigManagerApi) }
        })
        // Snapshot of live threads, so the thread started by the dispatch can be picked out by the
        // pool- name prefix that the default Executors thread factory uses.
        val before = Thread.getAllStackTraces().keys
        manager.dispatchCardEvent(1, listOf(devices[1]))
        val started = Thread.getAllStackTraces().keys.filter { it !in before && it.name.startsWith("pool-") }
        assertEquals(1, started.size)

        manager.release()

        // Waits up to two seconds for that thread to end after release.
        started.single().join(2000)
        assertFalse(started.single().isAlive)
    }
}
