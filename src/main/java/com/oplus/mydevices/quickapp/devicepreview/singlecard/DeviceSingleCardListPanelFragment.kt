/*
 * Shows the pack card list host as a second bottom-sheet panel. newInstance stores an optional
 * height in the arguments, initView applies it as the panel's minimum height, and both toolbar
 * actions return to the first panel.
 */
package com.oplus.mydevices.quickapp.devicepreview.singlecard

import android.view.View
import app.core.StringRes
import app.core.ViewIds
import app.core.MenuIds
import com.coui.appcompat.panel.COUIBottomSheetDialogFragment
import com.coui.appcompat.panel.COUIPanelFragment
import com.oplus.mydevices.quickapp.devicepreview.packcard.DevicePackCardListPanelFragment

/**
 * The device list of a single or lock card: the selected and unselected lists, at least as tall
 * as the preview panel it replaces.
 */
class DeviceSingleCardListPanelFragment : COUIPanelFragment() {

    override fun initView(panelView: View) {
        super.initView(panelView)
        val toolbar = toolbar
        toolbar.title = toolbar.context.resources.getString(StringRes.packCardListTitle)
        toolbar.setIsTitleCenterStyle(true)
        // The cancel and next items come from this menu, and both only go back to the first panel.
        toolbar.inflateMenu(MenuIds.packCardListPanel)
        toolbar.menu.findItem(ViewIds.menuCancel).setOnMenuItemClickListener {
            backToFirstPanel()
            true
        }
        toolbar.menu.findItem(ViewIds.menuNext).setOnMenuItemClickListener {
            backToFirstPanel()
            true
        }
        setToolbar(toolbar)
        // A missing height reads as -1, and any non-positive value is skipped so the layout keeps
        // its own minimum. For example, 1200 sets minimumHeight to 1200.
        arguments?.getInt(KEY_HEIGHT, -1)?.takeIf { it > 0 }?.let {
            draggableLinearLayout?.minimumHeight = it
        }
        childFragmentManager.beginTransaction()
            .replace(contentResId, DevicePackCardListPanelFragment.PackCardListHostFragment())
            .commit()
    }

    private fun backToFirstPanel() {
        (parentFragment as? COUIBottomSheetDialogFragment)?.backToFirstPanel()
    }

    companion object {
        private const val KEY_HEIGHT = "panel_height"

        /**
         * A null height puts no key in the bundle, which leads initView to skip the minimum
         * height.
         */
        fun newInstance(height: Int?): DeviceSingleCardListPanelFragment =
            DeviceSingleCardListPanelFragment().apply {
                arguments = android.os.Bundle().apply { height?.let { putInt(KEY_HEIGHT, it) } }
            }
    }
}
