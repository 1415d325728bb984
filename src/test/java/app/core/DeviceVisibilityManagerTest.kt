/*
 * Tests that DeviceVisibilityManager hands each call to its SettingsRepositoryApi. The recording
 * repository returns fixed lists, answers isHidden from its own set, and logs each write or
 * listener call as a string. A single list comparison then checks both that each manager call
 * reached the matching operation and the order of the calls.
 */
package app.core

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceVisibilityManagerTest {

    /**
     * Reads are answered from fixed data and are not logged; only writes and listener changes land
     * in calls.
     */
    private class RecordingRepository : SettingsRepositoryApi {
        val calls = mutableListOf<String>()
        val hidden = mutableSetOf("h")
        override fun addListener(listener: SettingsRepositoryApi.Listener) { calls += "addListener" }
        override fun removeListener(listener: SettingsRepositoryApi.Listener) { calls += "removeListener" }
        override fun orderList(): List<String?> = listOf("b", "a")
        override fun getHideIds(): List<String> = listOf("h")
        override fun saveOrderList(deviceIds: List<String>) { calls += "order:$deviceIds" }
        override fun removeSpecificOrder(deviceId: String) { calls += "removeOrder:$deviceId" }
        override fun hideDevice(hideIds: List<String>) { calls += "hide:$hideIds" }
        override fun showDevices(showIds: List<String>) { calls += "show:$showIds" }
        override fun isHidden(deviceId: String): Boolean = deviceId in hidden
        override fun onHideDeviceIdsChanged(hideIds: List<String>) { calls += "replaceHidden:$hideIds" }
    }

    @Test
    fun eachCallReachesItsRepositoryOperation() {
        val repository = RecordingRepository()
        val manager = DeviceVisibilityManager(repository)
        val listener = object : SettingsRepositoryApi.Listener {
            override fun onOrderChanged() {}
        }

        assertEquals(listOf("h"), manager.getHideIds())
        assertTrue(manager.isHidden("h"))
        // setHideIds reaches hideDevice, addShowIds reaches showDevices and replaceHideIds reaches
        // onHideDeviceIdsChanged, as the expected log shows.
        manager.setHideIds(listOf("x"))
        manager.saveOrderList(listOf("a", "b"))
        manager.addShowIds(listOf("y"))
        manager.replaceHideIds(listOf("z"))
        manager.removeSpecificOrder("w")
        manager.addListener(listener)
        manager.removeListener(listener)

        assertEquals(
            listOf("hide:[x]", "order:[a, b]", "show:[y]", "replaceHidden:[z]", "removeOrder:w", "addListener", "removeListener"),
            repository.calls
        )
    }
}
