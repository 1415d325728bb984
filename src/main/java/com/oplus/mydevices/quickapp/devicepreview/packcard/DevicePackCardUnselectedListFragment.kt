/*
 * Shows the devices not yet selected for a card in a vertical list, or a text message when there
 * are none. The list comes from the preview view model scoped to the host activity, and the
 * adapter is given that same model. onViewCreated must bind the views before it starts the
 * observer, because updateUI writes to the lateinit view fields.
 */
package com.oplus.mydevices.quickapp.devicepreview.packcard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.COUILinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.grid.COUIPercentWidthRecyclerView
import app.core.Device
import app.core.DeviceUnselectedListAdapter
import app.core.DimenRes2
import androidx.core.view.ViewCompat
import app.core.LayoutIds5
import app.core.Logger2
import com.heytap.mydevices.common.utils.DevicePropUtils
import app.core.ViewIds
import com.oplus.mydevices.quickapp.devicepreview.DevicePreviewViewModel
import org.koin.androidx.viewmodel.ext.android.activityViewModel

internal class DevicePackCardUnselectedListFragment : Fragment() {

    private lateinit var recyclerView: COUIPercentWidthRecyclerView
    private lateinit var emptyViewTv: TextView
    private lateinit var adapter: DeviceUnselectedListAdapter

    /**
     * activityViewModel returns the instance owned by the host activity, which is shared with the
     * activity and with its other fragments.
     */
    private val viewModel by activityViewModel<DevicePreviewViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(LayoutIds5.widget_card_preview_unselected_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initObserver()
    }

    private fun initObserver() {
        // The observer is tied to the view lifecycle, so updates stop when the view is destroyed
        // and start again with the next view.
        viewModel.unselectedDevices.observe(viewLifecycleOwner) {
            updateUI(it)
        }
    }

    private fun initView(view: View) {
        recyclerView = view.findViewById(ViewIds.recycler_view)
        emptyViewTv = view.findViewById(ViewIds.empty_view)
        adapter = DeviceUnselectedListAdapter(viewModel)
        setupRecyclerView()
        applyBottomMargin()
    }

    private fun setupRecyclerView() {
        recyclerView.layoutManager = COUILinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
        // Lets the list take part in nested scrolling with the views that contain it.
        ViewCompat.setNestedScrollingEnabled(recyclerView, true)
    }

    private fun updateUI(devices: List<Device>?) {
        Logger2.debug(TAG, "updateUI: $devices")
        // A null list and an empty list both show the empty text instead of the list.
        if (devices.isNullOrEmpty()) {
            showEmptyView()
        } else {
            showList(devices)
        }
    }

    private fun showEmptyView() {
        recyclerView.visibility = View.GONE
        emptyViewTv.visibility = View.VISIBLE
    }

    private fun showList(devices: List<Device>) {
        recyclerView.visibility = View.VISIBLE
        emptyViewTv.visibility = View.GONE
        adapter.setDevices(devices)
    }

    private fun applyBottomMargin() {
        val context = requireContext()
        // On non-tablet devices a bottom margin is added below the list. If the layout params are
        // not margin params, nothing changes.
        if (!DevicePropUtils.isTabletDevice()) {
            ((recyclerView.layoutParams as? ViewGroup.MarginLayoutParams)
                ?.setMargins(0, 0, 0, resources.getDimensionPixelSize(DimenRes2.cards_unselected_list_bottom_margin)))
        }
    }

    companion object {
        private const val TAG = "DevicePackCardUnselectedListFragment"
    }
}
