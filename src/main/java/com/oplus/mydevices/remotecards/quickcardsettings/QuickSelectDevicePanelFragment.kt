/*
 * Builds the device list panel of the quick card settings sheet from the hosting activity's view
 * model. The devices come from getAllVisibleDevices, ordered by sortDevices against the current
 * widget code. A RecyclerView using the shared DeviceAdapter is added to the panel's content view,
 * and its maximum height travels through the fragment arguments set in create.
 */
package com.oplus.mydevices.remotecards.quickcardsettings

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.StringRes
import com.coui.appcompat.panel.COUIBottomSheetDialogFragment
import com.coui.appcompat.panel.COUIPanelFragment
import com.oplus.mydevices.remotecards.settings.SelectDevicePanelFragment

/**
 * The quick card settings sheet's second panel: the visible devices, those that support the
 * card's size first. Picking one selects it in [QuickCardSettingsViewModel] and goes back to the
 * settings panel.
 */
class QuickSelectDevicePanelFragment : COUIPanelFragment() {

    override fun initView(view: View) {
        super.initView(view)
        // The cast throws ClassCastException if the panel is hosted by any other activity.
        val viewModel = (activity as QuickCardSettingsActivity).getViewModel()
        getToolbar()?.let { toolbar ->
            toolbar.title = toolbar.context.getString(StringRes.selectDeviceTip)
            toolbar.setIsTitleCenterStyle(true)
            setToolbar(toolbar)
        }
        val devices = viewModel.sortDevices(
            viewModel.getAllVisibleDevices().orEmpty(),
            viewModel.widgetCode.value.orEmpty()
        )
        val list = RecyclerView(view.context).apply {
            layoutManager = LinearLayoutManager(context)
            // The selector always returns true, so unlike in SelectDevicePanelFragment no row is
            // disabled here.
            adapter = SelectDevicePanelFragment.DeviceAdapter(devices, { true }) { device ->
                viewModel.selectCard(device)
                (parentFragment as? COUIBottomSheetDialogFragment)?.backToFirstPanel()
            }
        }
        // A missing key, zero or a negative height all fall back to WRAP_CONTENT, and create(null)
        // stores no key.
        val maxHeight = arguments?.getInt(KEY_MAX_HEIGHT, 0) ?: 0
        (view.findViewById<ViewGroup>(getContentResId())).addView(
            list,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                if (maxHeight > 0) maxHeight else ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
    }

    companion object {
        private const val KEY_MAX_HEIGHT = "max_height"

        /** The panel, at most [maxHeight] px high when that is given. */
        fun create(maxHeight: Int?): QuickSelectDevicePanelFragment =
            QuickSelectDevicePanelFragment().apply {
                arguments = Bundle().apply { maxHeight?.let { putInt(KEY_MAX_HEIGHT, it) } }
            }
    }
}
