/*
 * Hosts a bottom-sheet dialog whose main panel previews the device cards of the widget named by
 * the launching intent's widget code. onCreate shows the sheet only on a first start; after a
 * recreation it picks up the restored sheet by its fragment tag. It then passes the widget code to
 * the shared view model. onNewIntent swaps in a new sheet when the code changes, and onDestroy
 * dismisses any sheet that is still showing.
 */
package com.oplus.mydevices.quickapp.devicepreview.packcard

import android.content.Intent
import android.os.Bundle
import com.coui.appcompat.panel.COUIPanelFragment
import com.oplus.mydevices.deviceui.devicecard.BaseActivity
import app.core.DevicePreviewBottomSheetDialogFragment
import app.core.Logger2
import app.core.QuickAppCardsUtils
import app.core.ThemeHelper
import com.oplus.mydevices.quickapp.devicepreview.DevicePreviewViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

open class DevicePackCardSettingActivity : BaseActivity() {

    private val viewModel by viewModel<DevicePreviewViewModel>()
    private var bottomSheet: DevicePreviewBottomSheetDialogFragment? = null

    override fun finish() {
        // Ignores a second finish call once finishing has started, so super.finish runs at most
        // once.
        if (!isFinishing) {
            super.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val widgetCode = QuickAppCardsUtils.getWidgetCodeFromIntent(intent)
        Logger2.debug(TAG, "onCreate: widgetCode = $widgetCode")
        // After a recreation the fragment manager restores the sheet itself, so building another
        // here would stack a second one. The tag looked up here must match the one createPanel
        // shows the sheet with.
        if (savedInstanceState == null) {
            createPanel()
        } else {
            bottomSheet = supportFragmentManager.findFragmentByTag("bottom sheet") as? DevicePreviewBottomSheetDialogFragment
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
            // Zero for both animations removes the exit transition. Because this sits in finally,
            // it and super.onDestroy still run if dismissing threw.
            @Suppress("DEPRECATION")
            overridePendingTransition(0, 0)
            super.onDestroy()
        }
        Logger2.info(TAG, "destroy.")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) {
            Logger2.info(TAG, "onNewIntent: new intent is null")
            return
        }
        Logger2.info(TAG, "onNewIntent")
        val widgetCode = QuickAppCardsUtils.getWidgetCodeFromIntent(intent)
        // A different widget gets a fresh panel; the same widget only refreshes its mapping.
        if (widgetCode != viewModel.widgetCode) {
            viewModel.initWidgetCode(widgetCode)
            // The old sheet is closed without ending the activity, so the panel created next can
            // take its place.
            bottomSheet?.dismissWithoutFinishing()
            createPanel()
        } else {
            viewModel.rebuildTempCardMapping(widgetCode)
        }
    }

    private fun createPanel() {
        Logger2.info(TAG, "createPanel.")
        bottomSheet = DevicePreviewBottomSheetDialogFragment().also {
            it.setMainPanelFragment(createMainPanel())
            it.setIsShowInMaxHeight(true)
            it.show(supportFragmentManager, "bottom sheet")
        }
    }

    /** The sheet's first panel; the single card screen shows its own. */
    protected open fun createMainPanel(): COUIPanelFragment = DevicePackCardPreviewPanelFragment()

    companion object {
        private const val TAG = "DevicePackCardSettingActivity"
    }
}
