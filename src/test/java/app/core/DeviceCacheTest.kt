/*
 * Tests how DeviceCache stores devices and notifies its listeners. A recorder listener turns each
 * callback into a kind:deviceId string, so a test can compare the full sequence of events after
 * each cache operation.
 */
package app.core

import android.app.Application
import com.oplus.mydevices.domain.entities.device.ConnectState
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceCacheTest {

    private val events = mutableListOf<String>()
    private val recorder = object : DeviceListener {
        override fun onDeviceAdded(device: Device) { events += "added:${device.myDeviceId}" }
        override fun onDeviceRemoved(device: Device) { events += "removed:${device.myDeviceId}" }
        override fun onDeviceChanged(device: Device) { events += "changed:${device.myDeviceId}" }
        override fun onDeviceDataChanged(device: Device) { events += "data:${device.myDeviceId}" }
        override fun onDeviceIconChanged(oldItem: Device, newItem: Device) { events += "icon:${newItem.myDeviceId}" }
        override fun onDeviceConnectChanged(device: Device) { events += "connect:${device.myDeviceId}" }
    }

    @Test
    fun listenersHearEachStoredChangeEndingWithOnDeviceChanged() {
        val cache = DeviceCache()
        cache.addListener(recorder)

        // Adding a device is expected to notify added and then changed; its create time is kept
        // for the check below.
        cache.addDevice(DeviceInfo("a", connectState = ConnectState.CONNECTED))
        val created = cache.getDevice("a")!!.deviceCreateTime
        assertEquals(listOf("added:a", "changed:a"), events)

        events.clear()
        // Refreshing a stored device with a new icon id notifies icon and then changed, and keeps
        // the original create time.
        cache.refreshDevice(DeviceInfo("a", iconId = "icon2", connectState = ConnectState.CONNECTED), false)
        assertEquals(listOf("icon:a", "changed:a"), events)
        assertEquals(created, cache.getDevice("a")!!.deviceCreateTime)

        events.clear()
        // Refreshing an id that was never added, with true as the second argument, is expected to
        // notify only changed.
        cache.refreshDevice(DeviceInfo("b", connectState = ConnectState.DISCONNECTED), true)
        assertEquals(listOf("changed:b"), events)

        events.clear()
        // Removing an unknown id notifies nothing; removing a stored id notifies removed and then
        // changed, and drops the device.
        cache.removeDevice("unknown")
        cache.removeDevice("a")
        assertEquals(listOf("removed:a", "changed:a"), events)
        assertNull(cache.getDevice("a"))

        // Once the listener is removed, later additions no longer reach it.
        cache.removeListener(recorder)
        events.clear()
        cache.addDevice(DeviceInfo("c"))
        assertEquals(emptyList<String>(), events)
    }
}
