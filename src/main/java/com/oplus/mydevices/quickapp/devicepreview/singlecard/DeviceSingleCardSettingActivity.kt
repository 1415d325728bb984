package com.oplus.mydevices.quickapp.devicepreview.singlecard

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.core.DevicePreviewBottomSheetDialogFragment
import app.core.Logger2
import app.core.QuickAppCardsUtils
import app.core.R
import app.core.ThemeHelper
import com.coui.appcompat.panel.COUIBottomSheetDialogFragment
import com.coui.appcompat.panel.COUIPanelFragment
import com.oplus.mydevices.deviceui.devicecard.BaseActivity
import com.oplus.mydevices.quickapp.devicepreview.DevicePreviewViewModel
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Hosts the single and lock card preview as a bottom sheet, as the pack card activity does for
 * pack cards.
 */
class DeviceSingleCardSettingActivity : BaseActivity() {

    private val viewModel by viewModel<DevicePreviewViewModel>()
    private var bottomSheet: DevicePreviewBottomSheetDialogFragment? = null

    override fun finish() {
        if (!isFinishing) {
            super.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val widgetCode = QuickAppCardsUtils.getWidgetCodeFromIntent2(intent)
        Logger2.debug(TAG, "onCreate: widgetCode = $widgetCode")
        if (savedInstanceState == null) {
            createPanel()
        }
        viewModel.loadCards(true)
        viewModel.initWidgetCode(widgetCode)
        ThemeHelper.getInstance().applyTheme(this)
    }

    override fun onDestroy() {
        try {
            bottomSheet?.also {
                if (it.getDialog()?.isShowing == true) {
                    it.dismiss()
                }
            }
        } catch (e: Exception) {
            Logger2.error(TAG, "dismiss dialog error", e)
        } finally {
            bottomSheet = null
            @Suppress("DEPRECATION")
            overridePendingTransition(0, 0)
            super.onDestroy()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) {
            return
        }
        val widgetCode = QuickAppCardsUtils.getWidgetCodeFromIntent2(intent)
        if (widgetCode != viewModel.widgetCode) {
            viewModel.initWidgetCode(widgetCode)
            bottomSheet?.dismissWithoutFinishing()
            createPanel()
        } else {
            viewModel.rebuildTempCardMapping(widgetCode)
        }
    }

    private fun createPanel() {
        bottomSheet = DevicePreviewBottomSheetDialogFragment().also {
            it.setMainPanelFragment(PreviewPanelFragment())
            it.setIsShowInMaxHeight(true)
            it.show(supportFragmentManager, "bottom sheet")
        }
    }

    /**
     * The first panel: the card preview, with close and finish; finish binds the selected device.
     */
    class PreviewPanelFragment : COUIPanelFragment() {
        private val viewModel: DevicePreviewViewModel by activityViewModel()

        override fun initView(panelView: View) {
            super.initView(panelView)
            val toolbar = toolbar
            toolbar.title = toolbar.context.resources.getString(R.string.toolbar_title)
            toolbar.setIsTitleCenterStyle(true)
            toolbar.inflateMenu(R.menu.device_pack_menu)
            toolbar.menu.findItem(R.id.close_menu_item).setOnMenuItemClickListener {
                (parentFragment as? COUIBottomSheetDialogFragment)?.dismiss()
                true
            }
            val finishItem = toolbar.menu.findItem(R.id.finish_menu_item)
            finishItem.setOnMenuItemClickListener {
                if (viewModel.confirmEnabled.value == true) {
                    viewModel.bindSingleCard()
                    (parentFragment as? COUIBottomSheetDialogFragment)?.dismiss()
                }
                true
            }
            setToolbar(toolbar)
            viewModel.confirmEnabled.observe(this) { finishItem.isEnabled = it }
            childFragmentManager.beginTransaction()
                .replace(contentResId, DeviceSingleCardPreviewContentFragment())
                .commit()
        }
    }

    companion object {
        private const val TAG = "DeviceSingleCardSettingActivity"
    }
}
