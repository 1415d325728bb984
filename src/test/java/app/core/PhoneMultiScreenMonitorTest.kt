/*
 * Checks that PhoneMultiScreenMonitor turns the secure setting connect_to_pc_displayIds into start
 * and stop events for its listeners. The tests write the setting, notify its URI and record each
 * event a listener gets, which shows which value changes count as a flip.
 */
package app.core

import android.app.Application
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PhoneMultiScreenMonitorTest {

    private val context = RuntimeEnvironment.getApplication()
    private val key = "connect_to_pc_displayIds"

    /**
     * Writes the value and then notifies the setting's URI, so an observer registered on it gets
     * called.
     */
    private fun setDisplays(value: String?) {
        Settings.Secure.putString(context.contentResolver, key, value)
        context.contentResolver.notifyChange(Settings.Secure.getUriFor(key), null)
    }

    @Test
    fun listenersHearOnlyProjectionFlipsWhileObserving() {
        val events = mutableListOf<String>()
        val listener = object : DevicePropProvider.Listener {
            override fun onStart() { events += "start" }
            override fun onStop() { events += "stop" }
        }
        val monitor: DevicePropProvider = PhoneMultiScreenMonitor(context)
        monitor.addListener(listener)
        // Adding the same listener twice still yields one event per flip.
        monitor.addListener(listener)

        setDisplays("1")
        // A second display id is not a flip, and a blank value counts as no displays, which gives
        // stop.
        setDisplays("1,2")
        setDisplays(" ")
        assertEquals(listOf("start", "stop"), events)

        monitor.removeListener(listener)
        // Once the last listener is removed, later changes bring no events.
        setDisplays("3")
        assertEquals(listOf("start", "stop"), events)
    }

    @Test
    fun stateAtFirstListenerIsTheBaseline() {
        // The setting is already non-empty when the listener is added. So the later change to
        // another id is not a start, and only clearing the setting gives stop.
        setDisplays("1")
        val events = mutableListOf<String>()
        val monitor = PhoneMultiScreenMonitor(context)
        monitor.addListener(object : DevicePropProvider.Listener {
            override fun onStart() { events += "start" }
            override fun onStop() { events += "stop" }
        })
        setDisplays("2")
        setDisplays(null)
        assertEquals(listOf("stop"), events)
    }
}
