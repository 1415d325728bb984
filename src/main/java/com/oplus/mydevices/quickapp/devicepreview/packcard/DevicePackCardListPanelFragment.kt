/*
 * Builds the toolbar panel of a bottom sheet for choosing pack cards, with a cancel item that
 * dismisses the whole sheet and a next item that returns to the sheet's first panel. The next
 * item's tint and enabled state follow confirmEnabled in the activity-scoped view model, and an
 * observer reapplies both whenever that value changes. The panel body is a host fragment that
 * places the selected and unselected list fragments into two containers. Navigation and dismissal
 * act only when the parent fragment is a COUIBottomSheetDialogFragment; otherwise those calls do
 * nothing.
 */
package com.oplus.mydevices.quickapp.devicepreview.packcard

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.core.ColorIds
import app.core.ColorUtils
import app.core.LayoutIds5
import app.core.Logger2
import app.core.MenuIds
import app.core.StringRes
import app.core.ViewIds
import com.coui.appcompat.panel.COUIBottomSheetDialog
import com.coui.appcompat.panel.COUIBottomSheetDialogFragment
import com.coui.appcompat.panel.COUIPanelFragment
import com.oplus.mydevices.quickapp.devicepreview.DevicePreviewViewModel
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class DevicePackCardListPanelFragment : COUIPanelFragment() {
    /**
     * Scoped to the activity, so other fragments of the same activity that request
     * DevicePreviewViewModel receive this same instance.
     */
    private val viewModel: DevicePreviewViewModel by activityViewModel()

    /**
     * Kept so the observer can reach the next item later; it stays null when there is no toolbar,
     * and the observer then skips its updates.
     */
    private var menu: Menu? = null

    // The label is tinted only when confirming is explicitly disabled.
    private fun getNextText(): CharSequence {
        val text = getString(StringRes.next)
        // A null value counts as enabled, so the label stays plain until confirmEnabled is first
        // set to false.
        if (viewModel.confirmEnabled.value != false) {
            return text
        }
        val ssb = SpannableString(text)
        ssb.setSpan(
            ForegroundColorSpan(ColorUtils.getColor(context, ColorIds.nextDisabledText)),
            0,
            ssb.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return ssb
    }

    /**
     * The toolbar is set up before the observer, so menu is already assigned when the observer
     * first receives a value.
     */
    override fun initView(view: View) {
        super.initView(view)
        initToolbar()
        initContentView()
        initOnBackKeyListener()
        initObserver()
    }

    private fun initToolbar() {
        val toolbar = getToolbar()
        if (toolbar != null) {
            toolbar.title = toolbar.context.resources.getString(StringRes.packCardListTitle)
            toolbar.setIsTitleCenterStyle(true)
            toolbar.inflateMenu(MenuIds.packCardListPanel)
            toolbar.menu.findItem(ViewIds.menuCancel).setOnMenuItemClickListener {
                dismissPanel()
                true
            }
            toolbar.menu.findItem(ViewIds.menuNext).setOnMenuItemClickListener {
                // Mirrors getNextText: true or null goes back to the first panel, while false logs
                // and returns false. For example, with confirmEnabled false, a tap leaves the
                // panel where it is.
                when (viewModel.confirmEnabled.value) {
                    true, null -> {
                        backToFirstPanel()
                        true
                    }
                    else -> {
                        Logger2.info(TAG, "selectedDevices is empty")
                        false
                    }
                }
            }.setTitle(getNextText())
            this.menu = toolbar.menu
        }
        // Runs even when the toolbar is null, passing that null back to the base panel.
        this.setToolbar(toolbar)
    }

    private fun initContentView() {
        childFragmentManager.beginTransaction()
            .replace(getContentResId(), PackCardListHostFragment())
            .commit()
    }

    private fun initOnBackKeyListener() {
        // Only ACTION_UP triggers the call, so one back press runs it once rather than on both the
        // down and the up event.
        setDialogOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                backToFirstPanel()
            }
            // Returning false leaves the key unconsumed, so the dialog's own back handling still
            // runs after backToFirstPanel.
            false
        }
    }

    private fun initObserver() {
        viewModel.confirmEnabled.observe(this) {
            menu?.findItem(ViewIds.menuNext)?.let { item ->
                item.title = getNextText()
                item.isEnabled = it
            }
        }
    }

    override fun onShow(show: Boolean?) {
        super.onShow(show)
        val rootFragment = parentFragment as? COUIBottomSheetDialogFragment
        val dialog = rootFragment?.dialog as? COUIBottomSheetDialog
        // The as? casts make this a no-op when the parent is not a bottom-sheet fragment or its
        // dialog is not a COUIBottomSheetDialog.
        dialog?.setPanelBackgroundTintColor(ColorUtils.getColor(context, ColorIds.panelBackgroundTint))
    }

    private fun backToFirstPanel() {
        val rootFragment = parentFragment
        if (rootFragment is COUIBottomSheetDialogFragment) {
            rootFragment.backToFirstPanel()
        }
    }

    private fun dismissPanel() {
        val rootFragment = parentFragment
        if (rootFragment is COUIBottomSheetDialogFragment) {
            rootFragment.dismiss()
        }
    }

    class PackCardListHostFragment : Fragment() {
        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(LayoutIds5.packCardListHost, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // Both calls use replace, so recreating the view swaps in fresh list fragments instead
            // of stacking extra ones in the containers.
            addSelectedListFragment()
            addUnselectedListFragment()
        }

        fun addSelectedListFragment() {
            val fragment = DevicePackCardSelectedListFragment()
            childFragmentManager.beginTransaction().replace(ViewIds.selectedListContainer, fragment)
                .commit()
        }

        fun addUnselectedListFragment() {
            val fragment = DevicePackCardUnselectedListFragment()
            childFragmentManager.beginTransaction().replace(ViewIds.unselectedListContainer, fragment)
                .commit()
        }
    }

    companion object {
        private const val TAG = "DeviceSelectFragment"
    }
}
