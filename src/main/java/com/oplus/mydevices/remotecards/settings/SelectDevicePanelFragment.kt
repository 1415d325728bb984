package com.oplus.mydevices.remotecards.settings

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.Device
import app.core.StringRes
import com.coui.appcompat.panel.COUIBottomSheetDialogFragment
import com.coui.appcompat.panel.COUIPanelFragment

/**
 * The card settings sheet's second panel: the devices the card can show, those that support the
 * card's size first. Picking one selects it in [CardSettingsViewModel] and goes back to the
 * settings panel; a device that does not support the size can't be picked.
 */
class SelectDevicePanelFragment : COUIPanelFragment() {

    override fun initView(view: View) {
        super.initView(view)
        val viewModel = (activity as CardSettingsActivity).viewModel
        getToolbar()?.let { toolbar ->
            toolbar.title = toolbar.context.getString(StringRes.selectDeviceTip)
            toolbar.setIsTitleCenterStyle(true)
            setToolbar(toolbar)
        }
        val widgetCode = viewModel.widgetCode.value.orEmpty()
        val devices = viewModel.sortedDevices(viewModel.devices.value.orEmpty(), widgetCode)
        val list = RecyclerView(view.context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = DeviceAdapter(devices, { viewModel.isSupportCardSpec(it, widgetCode) }) { device ->
                viewModel.selectCard(device)
                (parentFragment as? COUIBottomSheetDialogFragment)?.backToFirstPanel()
            }
        }
        val maxHeight = arguments?.getInt(KEY_MAX_HEIGHT, 0) ?: 0
        (view.findViewById<ViewGroup>(getContentResId())).addView(
            list,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                if (maxHeight > 0) maxHeight else ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
    }

    /** One row a device, its name; rows of devices that are not [selectable] are disabled. */
    class DeviceAdapter(
        private val devices: List<Device>,
        private val selectable: (Device) -> Boolean,
        private val onPick: (Device) -> Unit
    ) : RecyclerView.Adapter<DeviceAdapter.Holder>() {
        class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(
                View.inflate(parent.context, android.R.layout.simple_list_item_1, null) as TextView
            )

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val device = devices[position]
            holder.text.text = device.deviceName
            holder.text.isEnabled = selectable(device)
            holder.text.setOnClickListener { if (selectable(device)) onPick(device) }
        }

        override fun getItemCount(): Int = devices.size
    }

    companion object {
        private const val KEY_MAX_HEIGHT = "max_height"

        /** The panel, at most [maxHeight] px high when that is given. */
        fun newInstance(maxHeight: Int?): SelectDevicePanelFragment =
            SelectDevicePanelFragment().apply {
                arguments = Bundle().apply { maxHeight?.let { putInt(KEY_MAX_HEIGHT, it) } }
            }
    }
}
