package com.oplus.mydevices.bluetooth.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.core.HeaderBinding
import app.core.LayoutIds
import app.core.Logger2
import com.heytap.mydevices.core.bluetooth.OplusBluetoothAdapterWrapper
import com.oplus.mydevices.bluetooth.BlueToothDetailActivity
import com.oplus.mydevices.deviceui.devicecard.viewmodel.BlueToothViewModel

/**
 * The detail page of any other Bluetooth device, shown under the header of [BlueToothPanelFragment]:
 * the device card (icon, name, connect state, battery) of the device the panel was opened for, read
 * from the activity's [BlueToothViewModel] as BluetoothHeaderFragment reads it, in the same layout.
 */
open class BtDetailPageFragment : Fragment(LayoutIds.header) {

    companion object {
        private const val TAG = "BtDetailPageFragment"
    }

    private lateinit var viewModel: BlueToothViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity: the one BlueToothDetailActivity filled from its intent.
        viewModel = ViewModelProvider(requireActivity()).get(BlueToothViewModel::class.java)
        Logger2.d(TAG, "onCreate, secondaryType=${viewModel.deviceSecondaryType}")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = HeaderBinding.bind(view)
        binding.cardView.setDeviceName(viewModel.deviceName)
        binding.cardView.setDeviceSecondaryType(viewModel.deviceSecondaryType)
        binding.cardView.setConnectStatus(viewModel.getConnectState()?.let {
            OplusBluetoothAdapterWrapper.toConnectState(it, viewModel.getBluetoothMac())
        })
        // batteryLevel is the level the activity read for a connected device, else -1.
        binding.cardView.setBatteryPower(viewModel.batteryLevel)
        // When the panel's height is limited its horizontal header shows this device instead.
        val activity = activity
        if (activity is BlueToothDetailActivity && activity.isPanelHeightLimited()) {
            view.visibility = View.GONE
        }
    }
}
