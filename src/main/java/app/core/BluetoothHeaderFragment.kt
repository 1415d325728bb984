/*
 * Shows a header card for one Bluetooth device whose MAC comes from an activity-scoped view model,
 * and keeps the card's name, connection status and battery level current from system broadcasts.
 * onCreate reads the MAC. onViewCreated binds the view, fills the card from the view model's
 * current state, and then registers the receiver. onDestroyView unregisters the receiver and drops
 * the binding. The receiver turns each broadcast into a ConnectState and a battery level, skipping
 * repeated or transient events, and passes them to handleConnectionStateChange. That method
 * updates the card only for the target MAC and only when connect permission is granted.
 */
package app.core

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.heytap.mydevices.core.bluetooth.OplusBluetoothAdapterWrapper
import com.oplus.mydevices.deviceui.devicecard.viewmodel.BlueToothViewModel
import com.oplus.mydevices.domain.entities.device.ConnectState

class BluetoothHeaderFragment : Fragment(LayoutIds.header) {

    companion object {
        private const val TAG = "BtHorizontalHeaderFragment"
    }

    private var binding: HeaderBinding? = null
    /**
     * The non-null assertion throws outside the window from onViewCreated to onDestroyView, so
     * every card update must happen while the view exists.
     */
    private val globalBinding get() = binding!!

    private lateinit var viewModel: BlueToothViewModel
    /**
     * Empty until onCreate runs. After that it is the address every broadcast is matched against.
     */
    private var targetMac: String = ""
    /**
     * Holds the exact instance that was registered, so onDestroyView can unregister it. Null means
     * nothing is registered.
     */
    private var receiver: BluetoothReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger2.forest.debugWithTag(TAG, "onCreate(savedInstanceState=$savedInstanceState)")
        // Scoped to the activity, so this fragment shares the view model instance that the
        // activity holds.
        viewModel = ViewModelProvider(requireActivity()).get(BlueToothViewModel::class.java)
        targetMac = viewModel.getBluetoothMac()
        Logger2.forest.debugWithTag(TAG, "init viewModel, mac=$targetMac, secondaryType=${viewModel.deviceSecondaryType}")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Logger2.forest.debugWithTag(TAG, "onDestroyView()")
        // Unregistering before the binding is cleared stops broadcasts from reaching globalBinding
        // after the view is gone.
        receiver?.let {
            context?.unregisterReceiver(it)
            receiver = null
        }
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Logger2.forest.debugWithTag(TAG, "onViewCreated(savedInstanceState=$savedInstanceState)")

        binding = HeaderBinding.bind(view)
        globalBinding.cardView.setDeviceName(viewModel.deviceName)
        globalBinding.cardView.setDeviceSecondaryType(viewModel.deviceSecondaryType)
        // A null state from the view model passes null straight to the card.
        globalBinding.cardView.setConnectStatus(viewModel.getConnectState()?.let {
            OplusBluetoothAdapterWrapper.toConnectState(it, targetMac)
        })
        // The battery is read only when the device is connected; otherwise the card gets -1, the
        // same value the receiver sends when there is no battery reading.
        globalBinding.cardView.setBatteryPower(
            if (viewModel.getConnectState()?.let {
                    OplusBluetoothAdapterWrapper.toConnectState(it, targetMac)
                } == ConnectState.CONNECTED) {
                OplusBluetoothAdapterWrapper.getBatteryLevel(targetMac, true)
            } else -1
        )

        // Registration comes after the binding is set, so any broadcast delivered afterwards finds
        // a live globalBinding.
        registerReceiver()
    }

    private fun handleConnectionStateChange(
        device: BluetoothDevice,
        connectState: ConnectState?,
        batteryLevel: Int
    ) {
        Logger2.forest.debugWithTag(
            TAG,
            "handleConnectionStateChange(device=${device.address}, connectState=$connectState, batteryLevel=$batteryLevel, targetMac=$targetMac)"
        )

        // Reading a device's alias or name requires BLUETOOTH_CONNECT on Android 12 and later.
        // Without it the whole event is dropped, including its status and battery.
        if (!PermissionUtils.hasBluetoothConnectPermission()) {
            return
        }

        // The receiver hears broadcasts for every device, so events for other addresses are
        // ignored here.
        if (targetMac == device.address) {
            // The alias wins over the name. If both are null, the sentinel keeps the previously
            // shown name.
            val aliasName = device.alias ?: device.name ?: "Null"
            if (aliasName != "Null") {
                globalBinding.cardView.setDeviceName(aliasName)
            }

            globalBinding.cardView.setConnectStatus(connectState)
            globalBinding.cardView.setBatteryPower(batteryLevel)
        }
    }

    private fun registerReceiver() {
        Logger2.forest.debugWithTag(TAG, "registerReceiver()")
        // These are profile connection changes, adapter changes, ACL link events and a battery
        // action given as a literal string. Each one has a branch in the when below, and no other
        // action reaches the card.
        val intentFilter = IntentFilter().apply {
            addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
            addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            addAction("android.bluetooth.device.action.BATTERY_LEVEL_CHANGED")
            addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
            addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        }
        receiver = BluetoothReceiver()
        // Registered on whatever context the fragment has at this moment.
        context?.registerReceiver(receiver, intentFilter)
    }

    /**
     * An inner class, so it can read targetMac and call handleConnectionStateChange.
     */
    inner class BluetoothReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            try {
                val action: String? = intent?.action
                if (intent == null) return
                // A broadcast without EXTRA_DEVICE falls to the null check and returns. Each
                // return inside the also block exits onReceive without updating the card.
                if ((intent.getParcelableExtra<Parcelable>(BluetoothDevice.EXTRA_DEVICE) as BluetoothDevice?)?.also { device ->
                    val state: Int =
                        intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1)
                    // This is the profile state every branch uses. It is -1 when the broadcast
                    // carries no EXTRA_STATE.
                    var intExtra: Int = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1)
                    // Only the LE branch uses this value, reading it from EXTRA_CONNECTION_STATE
                    // instead of the profile state.
                    val bleState: Int =
                        intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1)
                    var connectState: ConnectState? = null
                    // The default -1 stays unless the derived state is CONNECTED and a level is
                    // read.
                    var batteryLevel = -1
                    val address: String = device.address


                    if (action == BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED) {
                        intExtra = state
                    }

                    Logger2.forest.debugWithTag(
                        TAG,
                        "onReceive(action=$action, state=$intExtra, bleState=$bleState, address=$address)"
                    )

                    when (action) {
                        BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED -> {
                            // An A2DP event with state 3 returns without touching the card.
                            if (intExtra == 3) return
                            // A reported disconnect is ignored while isConnected still reports
                            // the address as connected.
                            if (intExtra == 0 && PermissionUtils.hasBluetoothConnectPermission()) {
                                if (OplusBluetoothAdapterWrapper.isConnected(address)) return
                            }
                            // Marks the address as reported through A2DP, so the headset branch
                            // skips later events for it and the card is not updated twice for one
                            // change. The shown code only sets entries to true and never removes
                            // them.
                            OplusBluetoothAdapterWrapper.addressCache[address] = true
                            connectState = OplusBluetoothAdapterWrapper.toConnectState(intExtra, address)
                            batteryLevel = if (connectState == ConnectState.CONNECTED) {
                                OplusBluetoothAdapterWrapper.getBatteryLevel(address)
                            } else -1
                        }
                        BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED -> {
                            // Headset events count only for addresses that the A2DP branch has not
                            // marked in addressCache.
                            if (OplusBluetoothAdapterWrapper.addressCache[address] == true) return
                            if (intExtra == 3) return
                            if (intExtra == 0 && PermissionUtils.hasBluetoothConnectPermission()) {
                                if (OplusBluetoothAdapterWrapper.isConnected(address)) return
                            }
                            connectState = OplusBluetoothAdapterWrapper.toConnectState(intExtra, address)
                            batteryLevel = if (connectState == ConnectState.CONNECTED) {
                                OplusBluetoothAdapterWrapper.getBatteryLevel(address)
                            } else -1
                        }
                        BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED,
                        BluetoothDevice.ACTION_ACL_CONNECTED -> {
                            // Only LE devices are handled here, with their state parsed from
                            // bleState. Classic devices return, leaving their updates to the
                            // profile broadcasts.
                            if (device.type == BluetoothDevice.DEVICE_TYPE_LE) {
                                connectState = OplusBluetoothAdapterWrapper.parseConnectState(bleState, address)
                                batteryLevel = if (connectState == ConnectState.CONNECTED) {
                                    OplusBluetoothAdapterWrapper.getBatteryLevel(address)
                                } else -1
                            } else return
                        }
                        BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                            // The transport defaults to BR/EDR when the extra is absent. A classic
                            // disconnect maps the profile state, while other transports ask
                            // getConnectState for the current state.
                            val transport = intent.getIntExtra("android.bluetooth.device.extra.TRANSPORT", BluetoothDevice.TRANSPORT_BREDR)
                            if (transport == BluetoothDevice.TRANSPORT_BREDR) {
                                connectState = OplusBluetoothAdapterWrapper.toConnectState(intExtra, address)
                            } else {
                                connectState = OplusBluetoothAdapterWrapper.getConnectState(address)
                            }
                            batteryLevel = if (connectState == ConnectState.CONNECTED) {
                                OplusBluetoothAdapterWrapper.getBatteryLevel(address)
                            } else -1
                        }
                        "android.bluetooth.device.action.BATTERY_LEVEL_CHANGED" -> {
                            connectState = OplusBluetoothAdapterWrapper.toConnectState(intExtra, address)
                            val newBatteryLevel = if (connectState == ConnectState.CONNECTED) {
                                OplusBluetoothAdapterWrapper.getBatteryLevel(address)
                            } else -1

                            // Example: a battery broadcast for the target MAC with no EXTRA_STATE
                            // gives intExtra -1. If the device is not connected, newBatteryLevel
                            // is also -1. Returning then keeps the card's current status and
                            // battery instead of resetting them.
                            if (intExtra == -1 && newBatteryLevel == -1 && targetMac == address) return
                            batteryLevel = newBatteryLevel
                        }
                        else -> return
                    }

                    // 调用外部类的方法处理连接状态变化
                    handleConnectionStateChange(device, connectState, batteryLevel)
                } == null) {
                    return
                }
            } catch (e: Exception) {
                // An exception thrown while handling is logged, and only that broadcast is
                // dropped.
                Logger2.forest.errorWithTag(TAG, "BluetoothReceiver exception: ${e.message}", e)
            }
        }
    }
}
