/*
 * Shows the devices selected in the shared preview view model as a vertical list that can be
 * reordered by dragging, and switches to an empty-state text when there are none. onViewCreated
 * builds the views first and only then starts observing selectedDevices, so the adapter and
 * recycler view exist before the first list arrives. Dragging goes through an ItemTouchHelper
 * built around the adapter. The fragment is passed to the adapter and, as the DragStartListener,
 * forwards drag requests to that helper. The list title is computed once during setup from the
 * card type's maximum device count.
 */
package com.oplus.mydevices.quickapp.devicepreview.packcard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.COUILinearLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.core.Device
import app.core.DragStartListener
import androidx.core.view.ViewCompat
import app.core.ItemTouchCallback
import app.core.Logger2
import app.core.R
import app.core.SelectedDeviceAdapter
import com.coui.appcompat.grid.COUIPercentWidthRecyclerView
import com.oplus.mydevices.quickapp.devicepreview.DevicePreviewViewModel
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class DevicePackCardSelectedListFragment : Fragment(), DragStartListener {

    // VIEW MODEL
    private val viewModel: DevicePreviewViewModel by activityViewModel()

    // VIEW
    private lateinit var recyclerView: COUIPercentWidthRecyclerView
    private lateinit var emptyViewTv: TextView
    private lateinit var listTitleTv: TextView

    // ADAPTER
    private lateinit var adapter: SelectedDeviceAdapter
    /**
     * Null until initItemTouchHelper runs; onStartDrag does nothing with it before then.
     */
    private var itemTouchHelper: ItemTouchHelper? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        Logger2.info(TAG, "onCreateView")
        return inflater.inflate(R.layout.device_pack_card_selected_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger2.info(TAG, "onViewCreated")
        initView(view)
        initObserver()
    }

    // ============ INIT VIEW ============

    private fun initView(view: View) {
        recyclerView = view.findViewById(R.id.recycler_view)
        emptyViewTv = view.findViewById(R.id.empty_view)
        listTitleTv = view.findViewById(R.id.list_title)

        // Must be created before initRecyclerView and initItemTouchHelper, which both read this
        // lateinit property and would throw if it were unset.
        adapter = SelectedDeviceAdapter(this, viewModel)

        initRecyclerView()
        initItemTouchHelper()
        updateListTitle()
    }

    // ============ DRAG ============

    private fun initItemTouchHelper() {
        itemTouchHelper = ItemTouchHelper(ItemTouchCallback(adapter)).apply {
            attachToRecyclerView(recyclerView)
        }
    }

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder?) {
        viewHolder?.let {
            // Logged only. It is NO_POSITION (-1) when the holder is not bound to the adapter.
            val position = it.bindingAdapterPosition
            Logger2.debug(TAG, "onStartDrag: position=$position")
            itemTouchHelper?.startDrag(it)
        }
    }

    // ============ RECYCLER VIEW ============

    private fun initRecyclerView() {
        recyclerView.apply {
            layoutManager = COUILinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            // The qualified this is needed because, inside apply, a bare adapter would resolve to
            // the RecyclerView's own adapter property.
            adapter = this@DevicePackCardSelectedListFragment.adapter
            ViewCompat.setNestedScrollingEnabled(this, false)
        }
    }

    // ============ LIST STATE ============

    private fun showEmptyView() {
        recyclerView.visibility = View.GONE
        emptyViewTv.visibility = View.VISIBLE
    }

    private fun showList(list: List<Device>) {
        recyclerView.visibility = View.VISIBLE
        emptyViewTv.visibility = View.GONE
        adapter.setDevices(list)
    }

    // ============ OBSERVER ============

    private fun updateListTitle() {
        // A missing card type counts as 0. The count both picks the plural form and fills the
        // format argument, so a maxDeviceCount of 3 yields the plural string for 3 with 3
        // inserted.
        val size = viewModel.cardTypeLiveData.value?.maxDeviceCount ?: 0
        listTitleTv.text = resources.getQuantityString(
            R.plurals.selected_devices_count, size, size
        )
    }

    private fun updateList(list: List<Device>?) {
        // Null and empty lists both show the empty view. A two-device list, for example, makes the
        // recycler visible and hands both devices to the adapter.
        if (!list.isNullOrEmpty()) {
            showList(list)
        } else {
            showEmptyView()
        }
    }

    fun initObserver() {
        // Tied to the view lifecycle, so the observer is removed along with the view. LiveData
        // also delivers its current value once the owner is active, which fills the list on first
        // show.
        viewModel.selectedDevices.observe(viewLifecycleOwner) { devices ->
            updateList(devices)
        }
    }

    companion object {
        private const val TAG = "DevicePackCardSelectedListFragment"
    }
}
