/*
 * Builds the bottom-sheet panel for previewing a pack card. It sets up a toolbar with close and
 * finish actions, places DevicePackCardPreviewContentFragment in the panel's content area, and
 * keeps the finish action in step with the view model's confirmEnabled LiveData. initView must run
 * initToolbar before initObserver, because the observer reaches the finish item through the stored
 * menu and does nothing while that menu is null. Finishing calls bindPackCard and then closes the
 * panel, and the panel only closes when it is hosted by a COUIBottomSheetDialogFragment.
 */
package com.oplus.mydevices.quickapp.devicepreview.packcard

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.View
import app.core.ColorUtils
import app.core.Logger2
import app.core.R
import com.coui.appcompat.panel.COUIBottomSheetDialog
import com.coui.appcompat.panel.COUIBottomSheetDialogFragment
import com.coui.appcompat.panel.COUIPanelFragment
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.mydevices.quickapp.devicepreview.DevicePreviewViewModel
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class DevicePackCardPreviewPanelFragment : COUIPanelFragment() {

    // VIEW_MODEL
    val viewModel: DevicePreviewViewModel by activityViewModel()

    // ============ MENU ITEM ============
    private var menu: Menu? = null

    // ============ CREATE VIEW ============

    override fun initView(view: View?) {
        super.initView(view)
        Logger2.info(TAG, "initView")

        initToolbar()
        initContentView()
        initObserver()
    }

    // ============ TOOLBAR ============

    /**
     * dismiss the panel. only dismiss if parent fragment is a COUIBottomSheetDialogFragment
     * @see COUIBottomSheetDialogFragment
     */
    private fun dismissPanel() {
        parentFragment?.let { parent ->
            if (parent is COUIBottomSheetDialogFragment) {
                parent.dismiss()
            }
        }
    }

    private fun getFinishText(): CharSequence {
        val text = getString(R.string.finish_text)
        // Only an explicit false greys the text. A null value, as before the LiveData is set,
        // leaves the text in its normal colour. The span covers the whole string, from index 0 to
        // its length.
        return if (viewModel.confirmEnabled.value == false) {
            SpannableString(text).apply {
                setSpan(
                    ForegroundColorSpan(
                        ColorUtils.getColor(
                            context, R.color.disabled_text_color
                        )
                    ), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        } else {
            text
        }
    }

    private fun initToolbar() {
        val toolbar = toolbar
        val context = toolbar.context
        toolbar.title = context.resources.getString(R.string.toolbar_title)
        toolbar.setIsTitleCenterStyle(true)
        toolbar.inflateMenu(R.menu.device_pack_menu)
        toolbar.menu.findItem(R.id.close_menu_item).setOnMenuItemClickListener {
            dismissPanel()
            true
        }
        toolbar.menu.findItem(R.id.finish_menu_item).apply {
            setOnMenuItemClickListener {
                // The click is consumed in both branches. With confirmEnabled false or null,
                // nothing is bound and the panel stays open.
                if (viewModel.confirmEnabled.value == true) {
                    viewModel.bindPackCard()
                    dismissPanel()
                } else {
                    Logger2.debug(TAG, "device not changed")
                }
                true
            }
            // Set once here from the current value. Later changes arrive through initObserver.
            title = getFinishText()
        }
        menu = toolbar.menu
        setToolbar(toolbar)
    }

    // ============ CONTENT VIEW ============

    private fun initContentView() {
        // replace swaps out any fragment already in the panel's content container, and commit
        // schedules the change rather than running it at once.
        childFragmentManager.beginTransaction()
            .replace(contentResId, DevicePackCardPreviewContentFragment())
            .commit()
    }

    // ============ OBSERVER ============

    private fun initObserver() {
        viewModel.confirmEnabled.observe(this) { enabled ->
            menu?.findItem(R.id.finish_menu_item)?.apply {
                // The title is rebuilt along with the enabled flag, so the grey span matches the
                // new state.
                title = getFinishText()
                isEnabled = enabled!!
            }
        }
    }

    // ============ PANEL ============

    override fun onShow(show: Boolean?) {
        super.onShow(show)

        // tint the panel background once the panel is shown
        val dialog = (parentFragment as? COUIBottomSheetDialogFragment)?.dialog
        (dialog as? COUIBottomSheetDialog)?.setPanelBackgroundTintColor(
            ColorUtils.getColor(
                context, R.color.panel_background_color
            )
        )
    }

    companion object {
        private const val TAG = "DevicePackCardPreviewFragment"
    }
}
