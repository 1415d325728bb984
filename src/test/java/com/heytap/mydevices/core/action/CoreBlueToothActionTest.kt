/*
 * Drives CoreBlueToothAction through real broadcasts. The action is built over a DeviceWorkManager
 * and given a BluetoothListener that records each callback as a short string. Each intent is sent,
 * and then both the main looper and the work manager's handler looper are drained, so the listener
 * has run before any assertion. Because events keep their order, one list comparison checks both
 * which callbacks fired and in what sequence. A Koin context holding the application as Context is
 * started before each test and stopped after it.
 */
package com.heytap.mydevices.core.action

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.os.Looper
import app.core.BluetoothListener
import com.heytap.mydevices.core.device.DeviceWorkManager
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

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CoreBlueToothActionTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private val workManager = DeviceWorkManager()
    private val events = mutableListOf<String>()
    private val listener = object : BluetoothListener {
        override fun onBluetoothOff() { events.add("off") }
        override fun onDeviceAliasChanged(device: BluetoothDevice, alias: String) { events.add("alias $alias") }
        override fun onDeviceStateChanged(device: BluetoothDevice, state: Int) { events.add("state ${device.address} $state") }
        override fun onDeviceUnbonded(device: BluetoothDevice) { events.add("unbonded ${device.address}") }
        override fun onBatteryLevelChanged(device: BluetoothDevice, batteryLevel: Int) { events.add("battery $batteryLevel") }
    }
    private val device: BluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")

    @Before
    fun setUp() {
        startKoin { modules(module { single<Context> { context } }) }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Two loopers are drained because the broadcast is received on the main looper and work may
     * then be posted to the work manager's handler; idling only the first could leave events
     * short.
     */
    private fun deliver(intent: Intent) {
        context.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(workManager.handler.looper).idle()
    }

    @Test
    fun registeredReceiverReportsUnbondAndAclDisconnect() {
        shadowOf(context).grantPermissions("android.permission.BLUETOOTH_CONNECT")
        val action = CoreBlueToothAction(workManager)
        action.setListener(listener)

        deliver(Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
            .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE))
        deliver(Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
            .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED))
        deliver(Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
            .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        // The ACL disconnect is reported as state 0, the value of
        // BluetoothProfile.STATE_DISCONNECTED, and the three events keep the order in which the
        // broadcasts were sent.
        assertEquals(listOf("unbonded 00:11:22:33:44:55", "state 00:11:22:33:44:55 0", "off"), events)

        // After refresh the receiver is gone: nothing more arrives.
        action.refresh()
        // This is the same STATE_OFF broadcast that produced "off" above, so a count still at 3
        // depends only on whether the receiver is registered, not on the kind of intent.
        deliver(Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
            .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        assertEquals(3, events.size)
    }

    @Test
    fun connectionChangeWithoutConnectPermissionIsDropped() {
        // The listener is set exactly as in the first test, so the denied BLUETOOTH_CONNECT
        // permission is the only difference that can leave events empty.
        shadowOf(context).denyPermissions("android.permission.BLUETOOTH_CONNECT")
        CoreBlueToothAction(workManager).setListener(listener)

        deliver(Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
            .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED))
        assertEquals(emptyList<String>(), events)
    }
}
