/*
 * Shows MoreDeviceTypesPanelFragment inside a non-draggable COUI bottom sheet and finishes the
 * activity once that sheet is dismissed or collapsed. A dark-mode change dismisses the sheet and
 * shows a fresh one. While that swap runs, mRecreate stops the old sheet's callbacks from
 * finishing the activity. Callbacks also compare their own sheet with mBottomSheetDialogFragment,
 * so only the current sheet can end the activity. All window transitions and finish animations are
 * turned off.
 */
package com.oplus.mydevices.deviceui.devicetypes

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.oplus.mydevices.deviceui.devicecard.BaseActivity
import app.core.ComponentUtils
import app.core.DarkModeUtils
import app.core.Logger2
import app.core.ThemeHelper
import com.coui.appcompat.panel.COUIBottomSheetDialog
import com.coui.appcompat.panel.COUIBottomSheetDialogFragment
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.common.utils.DevicePropUtils
import com.oplus.mydevices.deviceui.devicecard.DeviceCardHomeActivity
import kotlinx.coroutines.launch

/**
 * Hosts the device type selection panel in a bottom sheet.
 */
class SelectDeviceTypeActivity : BaseActivity() {

    companion object {
        private const val TAG = "SelectDeviceTypeActivity"
    }

    /**
     * Set while a sheet is being replaced after a theme change. Dismiss and collapse handlers read
     * it to skip finishing, then reset it.
     */
    private var mRecreate = false

    /**
     * The one sheet currently shown, if any. showPanelFragment does nothing while it is non-null,
     * and identity checks against it filter out stale callbacks.
     */
    private var mBottomSheetDialogFragment: COUIBottomSheetDialogFragment? = null

    /**
     * The dark-mode state last seen, compared in onConfigurationChanged to detect a theme switch.
     */
    private var mIsDarkMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger2.debugWithTag(TAG, "onCreate.")
        // Transitions are cleared before super.onCreate so the window never animates in or out.
        window.enterTransition = null
        window.exitTransition = null
        window.returnTransition = null
        window.reenterTransition = null
        window.sharedElementEnterTransition = null
        window.sharedElementExitTransition = null
        window.sharedElementReturnTransition = null
        window.sharedElementReenterTransition = null
        super.onCreate(savedInstanceState)
        // Without synergy support the home activity is also started, but this activity goes on and
        // still shows its panel.
        if (!DevicePropUtils.isSupportSynergy(BaseApplication.context)) {
            ComponentUtils.startActivitySafe(this, Intent(this, DeviceCardHomeActivity::class.java))
        }
        if (savedInstanceState == null) {
            Logger2.debugWithTag(TAG, "onCreate  savedInstanceState null")
            showPanelFragment()
        } else {
            Logger2.debugWithTag(TAG, "onCreate savedInstanceState")
            // On restore the fragment manager brings the sheet back itself, so it is only looked
            // up by the same tag used in show instead of shown again.
            mBottomSheetDialogFragment =
                supportFragmentManager.findFragmentByTag("bottom sheet") as? COUIBottomSheetDialogFragment
        }
        // Captured after the panel is shown, so it is the baseline for later configuration
        // changes.
        mIsDarkMode = DarkModeUtils.isDarkMode(this)
        ThemeHelper.getInstance().attach(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the sheet so it does not outlive the activity. Its dismiss listener then no
        // longer matches the field and is ignored.
        mBottomSheetDialogFragment?.dismiss()
        mBottomSheetDialogFragment = null
    }

    override fun finish() {
        super.finish()
        // Passing zero for both animations removes the exit animation after each finish.
        overridePendingTransition(0, 0)
        Logger2.debugWithTag(TAG, "finish")
    }

    override fun finishAfterTransition() {
        super.finishAfterTransition()
        overridePendingTransition(0, 0)
        Logger2.debugWithTag(TAG, "finishAfterTransition")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Logger2.debugWithTag(TAG, "onConfigurationChanged, orientation = ${newConfig.orientation}")
        // Reads dark mode from a context built with the new configuration, because the activity's
        // own resources may not reflect it yet.
        val newDarkMode = DarkModeUtils.isDarkMode(createConfigurationContext(newConfig))
        if (newDarkMode != mIsDarkMode) {
            Logger2.debugWithTag(TAG, "onConfigurationChanged newDarkMode $newDarkMode")
            // Set before the dismiss so the old sheet's callbacks do not finish the activity while
            // the new one is coming.
            mRecreate = true
            mBottomSheetDialogFragment?.dismiss()
            mBottomSheetDialogFragment = null
            // Launched in lifecycleScope, so this is cancelled if the activity is destroyed first.
            lifecycleScope.launch {
                showPanelFragment()
            }
            mIsDarkMode = newDarkMode
        }
    }

    private fun showPanelFragment() {
        // A sheet cannot be shown from an activity that is closing, so this returns at once.
        if (isDestroyed || isFinishing) {
            Logger2.debugWithTag(TAG, "showPanelFragment failed, isDestroyed = $isDestroyed, isFinishing = $isFinishing")
            return
        }
        // Only one sheet may be active. A replacement needs the field cleared first, as
        // onConfigurationChanged does.
        if (mBottomSheetDialogFragment != null) {
            Logger2.debugWithTag(TAG, "mBottomSheetDialogFragment != null")
            return
        }
        try {
            val isHfpCommSharedSupported = DevicePropUtils.isHfpCommSharedSupported(BaseApplication.context)
            Logger2.debugWithTag(TAG, "isHfpCommSharedSupported $isHfpCommSharedSupported")
            val fragment = COUIBottomSheetDialogFragment().apply {
                mainPanelFragment = MoreDeviceTypesPanelFragment()
                // Pull-up, dragging and max height are disabled, so the sheet stays at its content
                // height.
                setCanPullUp(false)
                setDraggable(false)
                setIsShowInMaxHeight(false)
                setCouiPanelEdgeToEdgeEnable(true)
                bottomSheetDialogAnimatorListener = object : COUIBottomSheetDialog.BottomSheetDialogAnimatorListener {
                    override fun onBottomSheetDialogExpanded() {
                        Logger2.debugWithTag(TAG, "onBottomSheetDialogExpanded")
                    }

                    override fun onBottomSheetDialogCollapsed() {
                        Logger2.debugWithTag(TAG, "onBottomSheetDialogCollapsed")
                        // Callbacks from a panel that has since been replaced are ignored.
                        if (mBottomSheetDialogFragment !== this@apply) {
                            return
                        }
                        // A collapse ends the activity unless the sheet is being replaced.
                        if (!mRecreate) {
                            finishSelf()
                        }
                        mRecreate = false
                    }
                }
                setOnDismissListener {
                    // Only the current sheet's dismiss ends the activity, so the sheet dismissed
                    // during a recreate is ignored.
                    if (mBottomSheetDialogFragment === this@apply) {
                        onDismissPanel()
                    }
                }
            }
            mBottomSheetDialogFragment = fragment
            fragment.show(supportFragmentManager, "bottom sheet")
            // Clears the recreate flag once the new sheet is shown, so the next dismiss finishes
            // normally.
            mRecreate = false
            Logger2.debugWithTag(TAG, "showPanelFragment")
        } catch (e: IllegalStateException) {
            // show commits a fragment transaction, which throws IllegalStateException, for example
            // after state has been saved. In that case the activity closes instead of staying
            // without a panel.
            Logger2.debugWithTag(TAG, "showPanelFragment error = $e")
            mBottomSheetDialogFragment = null
            finishSelf()
        }
    }

    private fun onDismissPanel() {
        Logger2.debugWithTag(TAG, "setOnDismissListener, finishWithoutTransition")
        // Same rule as the collapse callback: finish unless a recreate is running, then clear the
        // flag.
        if (!mRecreate) {
            finishSelf()
        }
        mRecreate = false
    }

    private fun finishSelf() {
        finish()
    }
}
