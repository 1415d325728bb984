/*
 * Checks how the AirpodsStatusObserver singleton fans out noise-mode changes to its registered
 * callbacks. Recorder logs each mode it receives and can be set to throw after logging. Because
 * getInstance returns the same shared object across tests, tearDown calls destroy so that no
 * callback carries over into another test.
 */
package com.heytap.mydevices.core.bluetooth

import android.app.Application
import android.bluetooth.BluetoothDevice
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AirpodsStatusObserverTest {

    /**
     * With fail set, the exception is thrown only after the mode is recorded, so the other
     * callback's list shows whether the observer carried on past the failure.
     */
    private class Recorder(private val fail: Boolean = false) : AirpodsStatusObserver.StatusCallback {
        val noiseModes = mutableListOf<Int>()
        override fun onBatteryLevelChanged(device: BluetoothDevice?, levels: IntArray?) {}
        override fun onWearStatusChanged(device: BluetoothDevice?, left: Int, right: Int) {}
        override fun onNoiseModeChanged(device: BluetoothDevice?, mode: Int) {
            noiseModes.add(mode)
            if (fail) throw IllegalStateException("callback failure")
        }
    }

    @After
    fun tearDown() {
        AirpodsStatusObserver.getInstance().destroy()
    }

    @Test
    fun noiseModeReachesEachRegisteredCallbackOnce() {
        val observer = AirpodsStatusObserver.getInstance()
        val failing = Recorder(fail = true)
        val scanner = Recorder()
        observer.addCallback(failing)
        observer.addCallback(scanner)
        // Adding scanner a second time must still give one call per notify; the expected [2] rules
        // out duplicate registration.
        observer.addCallback(scanner)

        observer.notifyNoiseModeChanged(null, 2)
        assertEquals(listOf(2), failing.noiseModes)
        assertEquals(listOf(2), scanner.noiseModes)

        observer.removeCallback(failing)
        observer.notifyNoiseModeChanged(null, 5)
        assertEquals(listOf(2), failing.noiseModes)
        assertEquals(listOf(2, 5), scanner.noiseModes)

        observer.destroy()
        // After destroy, the notify must reach no callback, so scanner stays at [2, 5].
        observer.notifyNoiseModeChanged(null, 1)
        assertEquals(listOf(2, 5), scanner.noiseModes)
    }
}
