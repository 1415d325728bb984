/*
 * Puts PreviewPanelFragment in place of the parent activity's main panel. Its toolbar either
 * closes the sheet, or binds the single card and then closes when the activity-scoped view model
 * allows it. The preview content fills the panel's content area.
 */
package com.oplus.mydevices.quickapp.devicepreview.singlecard

import android.view.View
import app.core.R
import com.coui.appcompat.panel.COUIBottomSheetDialogFragment
import com.coui.appcompat.panel.COUIPanelFragment
import com.oplus.mydevices.quickapp.devicepreview.DevicePreviewViewModel
import com.oplus.mydevices.quickapp.devicepreview.packcard.DevicePackCardSettingActivity
import org.koin.androidx.viewmodel.ext.android.activityViewModel

/**
 * Hosts the single and lock card preview in the pack card activity's bottom sheet, with its own
 * first panel.
 */
class DeviceSingleCardSettingActivity : DevicePackCardSettingActivity() {

    override fun createMainPanel(): COUIPanelFragment = PreviewPanelFragment()

    /**
     * The first panel: the card preview, with close and finish; finish binds the selected device.
     */
    class PreviewPanelFragment : COUIPanelFragment() {
        // Obtained from the hosting activity's scope, so it outlives this fragment.
        private val viewModel: DevicePreviewViewModel by activityViewModel()

        override fun initView(panelView: View) {
            super.initView(panelView)
            val toolbar = toolbar
            toolbar.title = toolbar.context.resources.getString(R.string.toolbar_title)
            toolbar.setIsTitleCenterStyle(true)
            toolbar.inflateMenu(R.menu.device_pack_menu)
            // Closing dismisses without binding, and the as? cast turns it into a no-op when the
            // parent is not a bottom sheet.
            toolbar.menu.findItem(R.id.close_menu_item).setOnMenuItemClickListener {
                (parentFragment as? COUIBottomSheetDialogFragment)?.dismiss()
                true
            }
            val finishItem = toolbar.menu.findItem(R.id.finish_menu_item)
            finishItem.setOnMenuItemClickListener {
                // Only a true value binds and dismisses. A false or still-null value leaves the
                // sheet open, but the click is still consumed.
                if (viewModel.confirmEnabled.value == true) {
                    viewModel.bindSingleCard()
                    (parentFragment as? COUIBottomSheetDialogFragment)?.dismiss()
                }
                true
            }
            setToolbar(toolbar)
            // Keeps the finish item's enabled state in step with confirmEnabled while this
            // fragment's lifecycle is active.
            viewModel.confirmEnabled.observe(this) { finishItem.isEnabled = it }
            childFragmentManager.beginTransaction()
                .replace(contentResId, DeviceSingleCardPreviewContentFragment())
                .commit()
        }
    }
}
