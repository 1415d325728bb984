/*
 * Checks when LinkageProcessor reports a linkage track type to TrackerManagerApi. Every
 * collaborator is a reflective proxy from stub, except the two connectors, the DeviceRegistry and
 * the KeepAliveManager. Those are real objects, and they share the one registry and the same
 * Bluetooth, agent and dispatcher stubs. The tests edit the mutable device list that the registry
 * reads and call the processor's init, update, change and release methods. They then compare the
 * track types recorded in order.
 */
package app.core

import android.app.Application
import android.content.Context
import com.heytap.mydevices.core.linkages.connector.MultiLinkageConnector
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import java.lang.reflect.Proxy
import kotlinx.coroutines.Dispatchers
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
class LinkageProcessorTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val devices = mutableListOf<Device>()
    private val trackTypes = mutableListOf<Int>()

    /**
     * Builds a proxy for any interface. onTrackTypeChanged appends its argument to trackTypes,
     * getDevices returns a copy of the current device list, and every other call returns null.
     */
    private fun <T> stub(type: Class<T>): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            if (method.name == "onTrackTypeChanged") trackTypes += args[0] as Int
            // Because a copy is returned, a later edit of devices cannot change a list the code
            // under test already holds.
            if (method.name == "getDevices") devices.toList() else null
        })

    private lateinit var processor: LinkageProcessor

    @Before
    fun setUp() {
        startKoin { modules(module { single<Context> { context } }) }
        val registry = DeviceRegistry(stub(DevicesManagerApi::class.java))
        val btProfileManager = stub(BtProfileManager::class.java)
        val agentManager = stub(AgentManager::class.java)
        val linkageDispatcher = stub(LinkageDispatcher::class.java)
        // Dispatchers.Unconfined runs the multi-linkage connector's coroutines in the calling
        // thread until they first suspend, so their effects show before the assertions.
        processor = LinkageProcessor(
            stub(TrackerManagerApi::class.java),
            SingleLinkageConnector(context, btProfileManager, agentManager, registry, linkageDispatcher),
            MultiLinkageConnector(
                context, btProfileManager, registry, stub(CapsuleAction::class.java), stub(AutoConnectLimit::class.java),
                stub(ActiveSwitchPolicy::class.java), linkageDispatcher, stub(AudioMonitor::class.java), Dispatchers.Unconfined
            ),
            registry,
            KeepAliveManager(agentManager),
            stub(DevicePropProvider::class.java)
        )
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * A connected linkage watch with a linkage headset reports linkage type 1 once; without the
     * watch it drops back to 0; release clears it again.
     */
    @Test
    fun linkageTypeFollowsTheWatchAndHeadset() {
        // Watch and headset both carry feature 1, and the headset is offline, yet the expected
        // type is still 1. The plain watch is built without a feature value.
        devices += DeviceInfo("watch", online = true, feature = 1, type = DeviceType.WATCH)
        devices += DeviceInfo("headset", online = false, feature = 1, type = DeviceType.HEADSET)
        devices += DeviceInfo("plain", online = true, type = DeviceType.WATCH)
        processor.updateDeviceStatus()
        // The second update finds the same type and reports nothing new, so only one 1 is
        // recorded.
        processor.updateDeviceStatus()
        assertEquals(listOf(1), trackTypes)

        // Dropping the watch and signalling a change reports 0.
        devices.removeAt(0)
        processor.onLinkageDeviceChanged()
        assertEquals(listOf(1, 0), trackTypes)

        // Release reports 0 again although the type is already 0.
        processor.release()
        assertEquals(listOf(1, 0, 0), trackTypes)
    }

    /** After release, a new init reports the linkage type of the unchanged devices again. */
    @Test
    fun initAfterReleaseReportsTheLinkageTypeAgain() {
        devices += DeviceInfo("watch", online = true, feature = 1, type = DeviceType.WATCH)
        devices += DeviceInfo("headset", online = false, feature = 1, type = DeviceType.HEADSET)
        // init reports 1, release reports 0, and a second init over the same devices reports 1
        // again. So after release, the next init reports the type again even though it is
        // unchanged.
        processor.init()
        processor.release()
        processor.init()
        assertEquals(listOf(1, 0, 1), trackTypes)
    }
}
