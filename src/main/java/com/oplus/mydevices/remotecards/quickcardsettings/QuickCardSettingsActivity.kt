/*
 * Shows quick-card settings as a bottom sheet hosted by an activity that opens and closes without
 * animation. The launching intent is parsed into a card session string plus card size and corner
 * values. The session's host id then picks either a handle-panel sheet or a main-panel sheet, and
 * the session is passed to the view model before cards are loaded. Each sheet finishes the
 * activity when the user dismisses it, unless `dismissSilently` marked the dismissal as a
 * replacement made by `onNewIntent`. The shared `panelShowing` flag is set by `createPanel` and
 * cleared in `onPause` and `onDestroy`.
 */
package com.oplus.mydevices.remotecards.quickcardsettings

import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.database.ContentObserver
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import com.coui.appcompat.panel.COUIBottomSheetDialogFragment
import com.heytap.mydevices.common.utils.DevicePropUtils
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.oplus.mydevices.deviceui.devicecard.BaseActivity
import app.core.Device
import app.core.DisplayHelper
import app.core.Logger2
import app.core.ThemeHelper
import app.core.WidgetConstants
import com.oplus.cardwidget.util.getHostId
import org.koin.androidx.viewmodel.ext.android.viewModel

class QuickCardSettingsActivity : BaseActivity() {

    private val settingsViewModel: QuickCardSettingsViewModel by viewModel()

    /**
     * Holds the `CARD_SESSION` extra or, when that is empty, a string built as
     * cardType&cardId&hostId. `onNewIntent` compares against it to decide whether anything must
     * change.
     */
    private var cardSession = ""

    /**
     * At most one of the two sheet references is set by `createPanel` for a session. After
     * recreation, `onCreate` reattaches whichever sheet the fragment manager restored.
     */
    private var mainPanelSheet: MainPanelSheet? = null

    private var handlePanelSheet: HandlePanelSheet? = null

    private var cardWidthPx = 0

    private var cardHeightPx = 0

    private var cornerRadiusPx = 0

    /**
     * Stays -1 when the intent has no `__DIALOG_DEFAULT_HEIGHT__` extra; the other size fields
     * fall back to `WidgetConstants` defaults instead.
     */
    private var dialogDefaultHeight = 0

    private var cornerRadiusWeight = 0f

    // Closes the screen when the fold status changes on devices that require it.
    private val foldObserver = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            finishIfRequired()
            Logger2.d(TAG, "mFoldAbleStatus $selfChange")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val intent = intent
        cardSession = parseCardSession(intent)
        // Navigation bars are hidden on the activity window before `super.onCreate`, only for the
        // handle-panel host.
        if (getHostId(cardSession) == WidgetConstants.handlePanelHostId) {
            val controller = WindowCompat.getInsetsController(window, window.decorView)
            controller.hide(WindowInsetsCompat.Type.navigationBars())
            window.navigationBarColor = Color.TRANSPARENT
            controller.systemBarsBehavior = 2
        }
        super.onCreate(savedInstanceState)
        overridePendingTransition(0, 0)
        Logger2.d(TAG, "onCreate. widget code: $cardSession")
        // On a fresh start the panel is built. After recreation the sheet already exists under the
        // tag "bottom sheet", so only the reference is restored; building again would stack a
        // second sheet.
        if (savedInstanceState == null) {
            createPanel()
        } else {
            when (val restored = supportFragmentManager.findFragmentByTag("bottom sheet")) {
                is MainPanelSheet -> mainPanelSheet = restored
                is HandlePanelSheet -> handlePanelSheet = restored
            }
        }
        // The session reaches the view model before `loadCards` runs.
        settingsViewModel.initWidgetCode(cardSession)
        settingsViewModel.loadCards(true)
        DisplayHelper.registerFoldObserver(this, foldObserver)
        ThemeHelper.getInstance().register(this)
    }

    /**
     * Besides returning the session, this also overwrites all five geometry fields from the
     * intent. For example, with no `CARD_SESSION`, an Int cardType of 5, a String cardId "a" and
     * no hostId, the result is "5&a&0".
     */
    private fun parseCardSession(intent: Intent): String {
        var session = intent.getStringExtra("CARD_SESSION")
        if (TextUtils.isEmpty(session)) {
            val cardType = getExtraAsString(intent, "cardType")
            val cardId = getExtraAsString(intent, "cardId")
            val hostId = getExtraAsString(intent, "hostId")
            session = "$cardType&$cardId&$hostId"
        }
        val defaultConfig = WidgetConstants.instance
        cardWidthPx = intent.getIntExtra("__CARD_WIDTH_PX__", defaultConfig.defaultCardWidthPx)
        cardHeightPx = intent.getIntExtra("__CARD_HEIGHT_PX__", defaultConfig.defaultCardHeightPx)
        cornerRadiusPx = intent.getIntExtra("__CARD_CORNER_RADIUS_PX__", defaultConfig.defaultCornerRadiusPx)
        dialogDefaultHeight = intent.getIntExtra("__DIALOG_DEFAULT_HEIGHT__", -1)
        cornerRadiusWeight = intent.getFloatExtra(
            "__CARD_CORNER_RADIUS_WEIGHT__",
            defaultConfig.defaultCornerRadiusWeight
        )

        Logger2.d(
            TAG,
            "width:$cardWidthPx, height:$cardHeightPx, radius:$cornerRadiusPx, " +
                "dialogHeight:$dialogDefaultHeight, weight:$cornerRadiusWeight"
        )
        // The `!!` cannot fail, because a null or empty extra was replaced by the built string
        // above.
        return session!!
    }

    override fun onBackPressed() {
        super.onBackPressed()
        Logger2.d(TAG, "onBackPressed")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Logger2.d(TAG, "onConfigurationChanged")
    }

    override fun onDestroy() {
        try {
            // Only sheets whose dialog is still showing are dismissed. The `finally` block still
            // clears the flag, unregisters the fold observer and calls `super.onDestroy` if
            // dismissing throws.
            mainPanelSheet?.takeIf { it.dialog?.isShowing == true }?.dismiss()
            handlePanelSheet?.takeIf { it.dialog?.isShowing == true }?.dismiss()
        } catch (e: Exception) {
            Logger2.error(TAG, "dismiss dialog error", e)
        } finally {
            panelShowing = false
            DisplayHelper.unregisterFoldObserver(this, foldObserver)
            overridePendingTransition(0, 0)
            super.onDestroy()
        }
        Logger2.d(TAG, "destroy.")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) {
            Logger2.d(TAG, "new intent is null")
            return
        }
        val newCardSession = parseCardSession(intent)
        Logger2.d(TAG, "on new intent $newCardSession")
        // An identical session leaves the current panel as it is, though `parseCardSession` has
        // already refreshed the geometry fields.
        if (newCardSession == cardSession) {
            return
        }

        // A different host needs a fresh activity; the same host only rebuilds the panel.
        if (getHostId(newCardSession) != getHostId(cardSession)) {
            finishWithoutTransition()
            startActivity(intent)
        } else {
            // The session and view model are updated first. The old sheets are then dismissed
            // silently, so their `onDismiss` keeps the activity open before the replacement panel
            // is shown.
            cardSession = newCardSession
            settingsViewModel.initWidgetCode(cardSession)
            mainPanelSheet?.dismissSilently()
            handlePanelSheet?.dismissSilently()
            createPanel()
        }
    }

    override fun onPause() {
        super.onPause()
        Logger2.d(TAG, "onPause()")
        panelShowing = false
    }

    /**
     * Both branches use the tag "bottom sheet", the tag that `onCreate` looks up after recreation.
     * The handle panel is not shown at maximum height, while the main panel is shown at maximum
     * height and edge-to-edge.
     */
    private fun createPanel() {
        Logger2.d(TAG, "createPanel dialogHeight $dialogDefaultHeight.")
        if (getHostId(cardSession) == WidgetConstants.handlePanelHostId) {
            val handlePanel = HandlePanelSheet().apply {
                setMainPanelFragment(QuickCardSettingsFragment())
                setIsHandlePanel(true)
                setIsShowInMaxHeight(false)
            }
            handlePanel.show(supportFragmentManager, "bottom sheet")
            handlePanelSheet = handlePanel
        } else {
            val mainPanel = MainPanelSheet().apply {
                setMainPanelFragment(QuickCardSettingsFragment())
                setIsShowInMaxHeight(true)
                setCouiPanelEdgeToEdgeEnable(true)
            }
            mainPanel.show(supportFragmentManager, "bottom sheet")
            mainPanelSheet = mainPanel
        }
        panelShowing = true
    }

    /**
     * Ignores repeat calls once finishing, for example when the fold observer and a sheet's
     * `onDismiss` both call `finish`.
     */
    override fun finish() {
        if (!isFinishing) {
            super.finish()
        }
    }

    private fun finishWithoutTransition() {
        Logger2.d(TAG, "finishWithoutTransition.")
        finishAfterTransition()
        overridePendingTransition(0, 0)
    }

    /**
     * Returns "0" when the extra is absent or is neither Int nor String, so a Long extra also
     * yields "0".
     */
    private fun getExtraAsString(intent: Intent, param: String): String {
        var result = "0"
        if (intent.hasExtra(param)) {
            val value = intent.extras?.get(param)
            when (value) {
                is Int -> result = value.toString()
                is String -> result = value
            }
        }
        return result
    }

    fun getWidgetCode(): String {
        Logger2.d(TAG, "getWidget. $cardSession")
        return cardSession
    }

    fun getViewModel(): QuickCardSettingsViewModel {
        Logger2.d(TAG, "getViewModel.")
        return settingsViewModel
    }

    fun getCardWidthPx(): Int {
        return cardWidthPx
    }

    fun getCardHeightPx(): Int {
        return cardHeightPx
    }

    fun getCornerRadiusPx(): Int {
        return cornerRadiusPx
    }

    fun getDialogDefaultHeight(): Int {
        return dialogDefaultHeight
    }

    fun getCornerRadiusWeightValue(): Float {
        return cornerRadiusWeight
    }

    fun selectCard(card: Device) {
        Logger2.d(TAG, "select card: $card")
        settingsViewModel.selectCard(card)
    }

    class MainPanelSheet : COUIBottomSheetDialogFragment() {
        // Set when the panel is dismissed to be replaced, so the activity stays open.
        private var dismissedByCode = false

        /**
         * A user dismissal closes the activity without animation. A silent dismissal only resets
         * the flag, and a dismissal during finishing does not call `finish` again.
         */
        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            Logger2.d(TAG, "dismiss dialog")
            if (dismissedByCode || requireActivity().isFinishing) {
                dismissedByCode = false
            } else {
                activity?.finish()
                activity?.overridePendingTransition(0, 0)
            }
        }

        fun dismissSilently() {
            dismissedByCode = true
            dismiss()
        }
    }

    class HandlePanelSheet : COUIBottomSheetDialogFragment() {
        // Set when the panel is dismissed to be replaced, so the activity stays open.
        private var dismissedByCode = false

        /**
         * Same rule as the main panel: only a dismissal that is neither silent nor part of
         * finishing closes the activity.
         */
        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            Logger2.d(TAG, "dismiss dialog")
            if (dismissedByCode || requireActivity().isFinishing) {
                dismissedByCode = false
            } else {
                activity?.finish()
                activity?.overridePendingTransition(0, 0)
            }
        }

        /**
         * The dialog has its own window, so the activity's navigation-bar hiding does not carry
         * over and is repeated here, with the content laid out behind the system bars.
         */
        override fun onStart() {
            super.onStart()
            dialog?.window?.let { window ->
                window.navigationBarColor = Color.TRANSPARENT
                WindowCompat.setDecorFitsSystemWindows(window, false)
                val controller = WindowCompat.getInsetsController(window, window.decorView)
                controller.hide(WindowInsetsCompat.Type.navigationBars())
                controller.systemBarsBehavior = 2
            }
        }

        /**
         * The flag must be set before `dismiss`, because `onDismiss` reads it.
         */
        fun dismissSilently() {
            dismissedByCode = true
            dismiss()
        }
    }

    companion object {
        private const val TAG = "QuickCardSettingsActivity"

        /**
         * Exposed as a plain static field. It is true from `createPanel` until the next `onPause`
         * or `onDestroy`.
         */
        @JvmField
        var panelShowing = false
    }

    /**
     * Fold-status changes close the screen only on fold devices; on other devices the observer
     * just logs.
     */
    private fun finishIfRequired() {
        if (DevicePropUtils.isFoldDevice()) {
            finish()
        }
    }
}
