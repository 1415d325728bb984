/*
 * Checks that an AirpodsBluetoothStore set to one AirPods device turns a bonded broadcast for that
 * device into a connected state, and ignores bond news for another device. The test gives Koin the
 * application context, sets up CardsApplication and grants the Bluetooth permissions before it
 * builds the store. A listener records every state the store reports. tearDown releases the store
 * and stops Koin, so each test starts from an empty Koin context.
 */
package app.core

import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.heytap.mydevices.core.bluetooth.AirpodsBluetoothManager
import com.oplus.mydevices.CardsApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AirpodsBluetoothStoreConnectionTest {

    private var store: AirpodsBluetoothStore? = null

    @After
    fun tearDown() {
        // The ?. call skips release when the test failed before the store was built.
        store?.release()
        stopKoin()
    }

    @Test
    fun bondOfTheSetAirpodsReachesTheSettingsScreenAsConnected() {
        val context = RuntimeEnvironment.getApplication()
        startKoin { modules(module { single<Context> { context } }) }
        CardsApplication.setup(context)
        shadowOf(context).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN")
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        val airpods = adapter.getRemoteDevice("00:11:22:33:44:55")
        val store = AirpodsBluetoothStore(AirpodsBluetoothManager()).also { store = it }
        val states = mutableListOf<String>()
        // Set before setAirpodsDevice, so no state the store reports from then on is missed.
        store.setConnectionStateListener(object : AirpodsBluetoothManager.ConnectionStateListener {
            override fun stateCallback(state: String, bluetoothDevice: BluetoothDevice?) {
                states.add(state)
            }
        })
        store.setAirpodsDevice(airpods, Robolectric.buildActivity(Activity::class.java).get())

        // Bonding news of another device is not this screen's.
        bond(context, adapter.getRemoteDevice("66:77:88:99:AA:BB"), BluetoothDevice.BOND_BONDING)
        bond(context, airpods, BluetoothDevice.BOND_BONDED)

        // Exactly one entry: the other device's BONDING news adds nothing, and the AirPods' BONDED
        // news adds CONNECTED once.
        assertEquals(listOf(AirpodsBluetoothManager.STATE_CONNECTED), states)
        assertEquals(AirpodsBluetoothManager.STATE_CONNECTED, store.connectionState())
        assertEquals(AirpodsBluetoothManager.STATE_CONNECTED, store.stateLiveData().value)
    }

    private fun bond(context: Context, device: BluetoothDevice, bondState: Int) {
        context.sendBroadcast(
            Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, bondState)
        )
        // Under Robolectric the broadcast is only queued on the main looper; idling the looper
        // runs the receiver before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
