/*
 * Sends the setgate shortcut broadcast to the app and uses a recording AirpodsStatusObserver
 * callback to see which headset the noise mode was set for, and with which mode. setUp runs
 * CardsApplication.setup, starts Koin with the application as Context, grants BLUETOOTH_CONNECT
 * and adds the recorder. tearDown destroys the observer and stops Koin. Reports may arrive on
 * another thread, so the test polls a thread-safe list with a deadline instead of only idling a
 * looper.
 */
package com.heytap.mydevices.core.bluetooth.noisereduction

import android.app.Application
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.heytap.mydevices.core.bluetooth.AirpodsStatusObserver
import com.oplus.mydevices.CardsApplication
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NoiseReductionCommandTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    /** The wrapper reads the noise mode back from the headset after setting it and tells the observer. */
    private val noiseModeSetFor = CopyOnWriteArrayList<String>()
    /**
     * Each report is recorded as address/mode; a null device shows up as "null".
     */
    private val recorder = object : AirpodsStatusObserver.StatusCallback {
        override fun onBatteryLevelChanged(device: BluetoothDevice?, levels: IntArray?) {}
        override fun onWearStatusChanged(device: BluetoothDevice?, left: Int, right: Int) {}
        override fun onNoiseModeChanged(device: BluetoothDevice?, mode: Int) {
            noiseModeSetFor.add("${device?.address}/$mode")
        }
    }

    @Before
    fun setUp() {
        // DeviceApplication does this at the start of every process.
        CardsApplication.setup(context)
        startKoin { modules(module { single<Context> { context } }) }
        shadowOf(context).grantPermissions("android.permission.BLUETOOTH_CONNECT")
        AirpodsStatusObserver.getInstance().addCallback(recorder)
    }

    @After
    fun tearDown() {
        AirpodsStatusObserver.getInstance().destroy()
        stopKoin()
    }

    /**
     * The extra is a JSON string carrying type, mac, product name and id. The test varies type to
     * make the command valid or not, and mac to tell the two broadcasts apart.
     */
    private fun shortcut(type: String, mac: String) = Intent("com.heytap.mydevices.setgate")
        .setPackage(context.packageName)
        .putExtra("extra", """{"type":"$type","mac":"$mac","product_name":"AirPods Pro 2","product_id":"A2932"}""")
        .putExtra("melody_from", "card")

    @Test
    fun shortcutSetsTheNoiseModeOnlyForAValidType() {
        // A type that is no number is refused before anything is sent to the headset; type 5
        // (noise reduction) is the headset's mode 2.
        context.sendBroadcast(shortcut("noise", "00:11:22:33:44:66"))
        // The two broadcasts carry different MACs, so the recorded address shows which shortcut
        // went through; idling the main looper then delivers both.
        context.sendBroadcast(shortcut("5", "00:11:22:33:44:55"))
        shadowOf(Looper.getMainLooper()).idle()

        val deadline = System.currentTimeMillis() + 5000
        // Polls for up to five seconds for the first report, then waits 300 ms more so that any
        // report from the refused shortcut would also be in the list before the exact comparison.
        while (noiseModeSetFor.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        Thread.sleep(300)
        assertEquals(listOf("00:11:22:33:44:55/2"), noiseModeSetFor)
    }
}
