/*
 * Checks that KeepAliveManager registers itself with AgentManager and broadcasts an alive flag
 * only when that flag changes, unless a broadcast is forced. Each test builds a real manager over
 * a proxy AgentManager and drives it through foreground, always-alive, agent and device calls. It
 * then reads back the flags of the NOTIFY_ALIVE broadcasts that Robolectric recorded. Koin holds
 * the application Context during each test and is stopped afterwards, so the next startKoin finds
 * no running context.
 */
package app.core

import android.app.Application
import android.content.Context
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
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

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KeepAliveManagerTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    private val registered = mutableListOf<CardsLifecycle>()
    /**
     * Proxy that collects each callback passed to registerAgentEventCallback and throws
     * UnsupportedOperationException for any other method, so any other call the manager makes
     * surfaces as an exception.
     */
    private val agentManager = Proxy.newProxyInstance(
        AgentManager::class.java.classLoader, arrayOf(AgentManager::class.java)
    ) { _, method, args ->
        if (method.name == "registerAgentEventCallback") registered += args[0] as CardsLifecycle
        else throw UnsupportedOperationException(method.name)
    } as AgentManager

    @Before
    fun setUp() {
        startKoin { modules(module { single<Context> { context } }) }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Flags of all NOTIFY_ALIVE broadcasts sent so far, in send order; a broadcast without a flag
     * extra would show up as -1.
     */
    private fun flags() = shadowOf(context).broadcastIntents
        .filter { it.action == KeepAliveManager.NOTIFY_ALIVE }
        .map { it.getIntExtra("flag", -1) }

    @Test
    fun aliveStateIsBroadcastOnChangeOrWhenForced() {
        val manager = KeepAliveManager(agentManager)
        // The manager passes itself as the agent event callback exactly once, and construction
        // alone already broadcasts flag 0.
        assertSame(manager, registered.single())
        assertEquals(listOf(0), flags())

        manager.setForeground(true)
        manager.setAlwaysAlive(true)
        // Foreground alone gives 1 and adding always-alive gives 3; clearing foreground later
        // leaves 2, so the expected values treat foreground as the 1 bit and always-alive as the 2
        // bit.
        assertEquals(listOf(0, 1, 3), flags())

        // With no force and an unchanged flag, notifyAlive sends nothing and returns false.
        assertFalse(manager.notifyAlive(false))
        assertEquals(listOf(0, 1, 3), flags())
        // An agent change resends the current flag 3 even though it has not changed.
        manager.onAgentChanged()
        assertEquals(listOf(0, 1, 3, 3), flags())

        manager.setForeground(false)
        // Clearing foreground broadcasts 2 on its own, then notifyAlive(true) sends 2 again and
        // returns true.
        assertTrue(manager.notifyAlive(true))
        assertEquals(listOf(0, 1, 3, 3, 2, 2), flags())
    }

    @Test
    fun aliveBitFollowsConnectedDevices() {
        val manager = KeepAliveManager(agentManager)
        val watch = DeviceInfo("watch-1", online = true)
        val headset = DeviceInfo("headset-1", online = true)
        // Two online devices, then one of them going offline, give only one change, to 1, because
        // the watch is still online.
        manager.onDeviceChanged(watch)
        manager.onDeviceChanged(headset)
        manager.onDeviceChanged(headset.copy(online = false))
        assertEquals(listOf(0, 1), flags())
        // Removing the watch clears the flag to 0, and a later change event for the removed watch
        // brings no further broadcast.
        manager.onDeviceRemoved(watch)
        manager.onDeviceChanged(watch)
        assertEquals(listOf(0, 1, 0), flags())
    }
}
