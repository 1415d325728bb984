package app.core

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oplus.mydevices.quickapp.devicepreview.DevicePreviewViewModel
import java.util.Collections

/**
 * The devices already on a pack card, in card order, in DevicePreviewHolder rows: a row's button
 * takes its device off the card, and pressing the row starts a drag that reorders the card.
 */
class SelectedDeviceAdapter(
    private val dragStartListener: DragStartListener,
    private val viewModel: DevicePreviewViewModel
) : RecyclerView.Adapter<DevicePreviewHolder>() {

    private val devices: MutableList<Device> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DevicePreviewHolder =
        DevicePreviewHolder(LayoutInflater.from(parent.context).inflate(LayoutIds5.item_device_selected, parent, false), viewModel)

    override fun onBindViewHolder(holder: DevicePreviewHolder, position: Int) {
        holder.bindDevice(devices[position], position == 0)
        holder.setTouchListener(dragStartListener)
    }

    override fun getItemCount(): Int = devices.size

    @SuppressLint("NotifyDataSetChanged")
    fun setDevices(devices: List<Device>) {
        this.devices.clear()
        this.devices.addAll(devices)
        notifyDataSetChanged()
    }

    fun onItemMove(from: Int, to: Int): Boolean {
        if (from !in devices.indices || to !in devices.indices) {
            return false
        }
        Collections.swap(devices, from, to)
        notifyItemMoved(from, to)
        return true
    }

    /**
     * The new order becomes the selection once the row is dropped, not on every step of the drag.
     */
    fun onItemDropped() {
        if (viewModel.selectedDevices.value != devices) {
            viewModel.selectedDevices.value = devices.toList()
        }
    }
}
