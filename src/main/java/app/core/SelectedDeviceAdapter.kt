package app.core

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oplus.mydevices.quickapp.devicepreview.DevicePreviewViewModel
import java.util.Collections

/**
 * The devices already on a pack card, in card order: a row's button takes its device off the
 * card, and touching the row's icon starts a drag that reorders the card.
 */
class SelectedDeviceAdapter(
    private val dragStartListener: DragStartListener,
    private val viewModel: DevicePreviewViewModel
) : RecyclerView.Adapter<SelectedDeviceAdapter.ViewHolder>() {

    private val devices: MutableList<Device> = ArrayList()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val deviceName: TextView = itemView.findViewById(ViewIds.device_name)
        val deviceIcon: ImageView = itemView.findViewById(ViewIds.device_icon)
        val removeButton: ImageView = itemView.findViewById(ViewIds.add_button)
        val divider: View = itemView.findViewById(ViewIds.divider)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(LayoutIds5.item_device_unselected, parent, false))

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val device = devices[position]
        holder.deviceName.text = device.deviceName
        holder.deviceIcon.setImageResource(getDeviceIconRes(device))
        holder.removeButton.setOnClickListener { viewModel.removeDevice(device) }
        holder.deviceIcon.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                dragStartListener.onStartDrag(holder)
            }
            false
        }
        holder.divider.visibility = if (position == itemCount - 1) View.GONE else View.VISIBLE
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
