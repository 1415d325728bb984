/*
 * Shows devices in a RecyclerView, inflating one row layout per item and binding each Device
 * through a DevicePreviewViewHolder that shares the adapter's view model. setDevices replaces the
 * whole list and triggers a full rebind.
 */
package app.core

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oplus.mydevices.quickapp.devicepreview.DevicePreviewViewModel

class DeviceUnselectedListAdapter(private val viewModel: DevicePreviewViewModel) : RecyclerView.Adapter<DevicePreviewViewHolder>() {
	companion object {
	private var TAG = "DeviceUnselectedListAdapter"
	}

	
	private val devices: MutableList<Device> = ArrayList()

	
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DevicePreviewViewHolder {
		val v = LayoutInflater.from(parent.context).inflate(LayoutIds5.item_device_unselected, parent, false)
		return DevicePreviewViewHolder(v, this.viewModel)
	}

	
	override fun onBindViewHolder(holder: DevicePreviewViewHolder, position: Int) {
		val device = this.devices[position]
		// The flag is true only for the final row; with 3 devices it is true at position 2.
		holder.bind(device, position == this.itemCount - 1)
	}

	
	override fun getItemCount(): Int {
		return this.devices.size
	}

	
	/**
	 * The adapter keeps its own list, so it is cleared and refilled instead of holding the
	 * caller's list.
	 */
	fun setDevices(devices: List<Device>) {
		this.devices.clear()
		this.devices.addAll(devices)
		this.notifyDataSetChanged()
		Logger2.forest.debugWithTag(TAG, "setDevices: size=${this.devices.size}")
	}
}
