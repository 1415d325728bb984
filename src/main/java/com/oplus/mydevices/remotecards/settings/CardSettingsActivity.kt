/*
 * Runs a bottom-sheet settings panel for one card, whose widget code it builds from the launching
 * intent. On a fresh start it shows a new SettingsPanel; after recreation it picks up the restored
 * panel by its tag. In both cases it then hands the code to the view model and loads the cards. A
 * later intent with a different code swaps in a new panel. The old one is closed through
 * dismissNotFinish, so its onDismiss leaves the activity alive, whereas any other dismissal
 * finishes it. The shared isPanelShowing flag is set when a panel is shown and cleared on pause
 * and destroy.
 */
package com.oplus.mydevices.remotecards.settings

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import com.oplus.mydevices.deviceui.devicecard.BaseActivity
import app.core.CardUpdateCallback
import app.core.Device
import app.core.Logger2
import app.core.ThemeHelper
import app.core.WidgetConstants
import com.coui.appcompat.panel.COUIBottomSheetDialogFragment
import com.oplus.mydevices.smartengine.SmartEngineChecker
import com.oplus.mydevices.smartengine.SmartEngineScope
import org.koin.android.ext.android.getKoinScope
import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.scope.activityScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.scope.Scope

class CardSettingsActivity : BaseActivity(), AndroidScopeComponent, SmartEngineScope {
    override val scope: Scope by activityScope()

    // The scope is resolved right away, only the lookup itself is lazy
    private val smartEngineLazy: Lazy<SmartEngineChecker?> = scope.run {
        lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            get<SmartEngineChecker>(SmartEngineChecker::class, null, null)
        }
    }

    /**
     * Resolved on first read; the synchronized lazy makes every reader get the same instance.
     */
    override val smartEngineChecker: SmartEngineChecker?
        get() = smartEngineLazy.value

    private val bridgeLazy: Lazy<CardUpdateCallback?> = scope.run {
        lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            get<CardUpdateCallback>(CardUpdateCallback::class, null, null)
        }
    }

    /**
     * Built on first access to cardViewModel without locking. It comes from this activity's
     * viewModelStore, so the same instance survives configuration changes.
     */
    private val cardViewModelLazy = lazy(LazyThreadSafetyMode.NONE) {
        val store = viewModelStore
        val extras = defaultViewModelCreationExtras
        resolveViewModel(
            CardSettingsViewModel::class, store, null, extras, null, getKoinScope(), null
        )
    }
    /**
     * Empty until onCreate. onNewIntent compares against it to decide whether the panel must be
     * rebuilt.
     */
    private var widgetCode = ""

    private var settingsPanel: SettingsPanel? = null

    override fun onBackPressed() {
        super.onBackPressed()
        Logger2.logger.info(TAG, "onBackPressed")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 取消窗口进出动画
        overridePendingTransition(0, 0)

        this.widgetCode = parseWidgetCode(intent)

        Logger2.logger.info(TAG, "onCreate. widget code: $widgetCode")

        // After recreation the fragment manager restores the panel itself, so a second one is not
        // shown. The lookup tag must match the one used in showSettingsPanel, and settingsPanel
        // stays null if no fragment carries it.
        if (savedInstanceState == null) {
            showSettingsPanel()
        } else {
            settingsPanel = supportFragmentManager.findFragmentByTag("bottom sheet") as? SettingsPanel
        }

        // Runs on both fresh and restored starts, handing the code over before loadCards(true) is
        // called.
        this.cardViewModel.initWidgetCode(this.widgetCode)
        this.cardViewModel.loadCards(true)

        // Register theme
        ThemeHelper.getInstance().register(this)
    }

    /**
     * Stops a second finish() while one is already in progress, for example when the panel's
     * onDismiss calls finish during teardown.
     */
    override fun finish() {
        if (!isFinishing) {
            super.finish()
        }
    }

    override fun onDestroy() {
        try {
            // Only a dialog that is still showing is dismissed. The finally block resets the flag,
            // drops the panel reference and reaches super.onDestroy even if dismissing throws.
            settingsPanel?.apply { if (dialog?.isShowing == true) dismiss() }
        } catch (e: Exception) {
            Logger2.logger.errorTagged(TAG, "dismiss dialog error", e)
        } finally {
            isPanelShowing = false
            settingsPanel = null

            overridePendingTransition(0, 0);
            super.onDestroy()
        }

        Logger2.logger.info(TAG, "destroy.")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) {
            Logger2.logger.info(TAG, "new intent is null")
            return
        }

        Logger2.logger.info(TAG, "on new intent.")

        val widgetCode = parseWidgetCode(intent)
        // An intent carrying the same code leaves the current panel untouched. A different code
        // replaces the old panel, and dismissNotFinish keeps that dismissal from finishing this
        // activity.
        if (widgetCode != this.widgetCode) {
            this.widgetCode = widgetCode
            this.cardViewModel.initWidgetCode(this.widgetCode)

            this.settingsPanel?.dismissNotFinish()
            showSettingsPanel()
        }
    }

    override fun onPause() {
        super.onPause()
        Logger2.logger.info(TAG, "onPause()")
        // Cleared on every pause and not restored on resume; only showSettingsPanel sets it again.
        isPanelShowing = false
    }

    /**
     * Builds a panel holding CardSettingsFragment, shown at maximum height and edge to edge. The
     * "bottom sheet" tag is what onCreate searches for after recreation.
     */
    private fun showSettingsPanel() {
        Logger2.logger.info(TAG, "createPanel.")
        SettingsPanel().apply {
            setMainPanelFragment(CardSettingsFragment())
            setIsShowInMaxHeight(true)
            setCouiPanelEdgeToEdgeEnable(true)
            show(supportFragmentManager, "bottom sheet")
        }.run {
            settingsPanel = this
        }

        isPanelShowing = true
    }

    /**
     * Example: cardType 3, cardId 7, hostId 5 gives "3&7&5". If the host id extra is missing,
     * config.assistantHostId replaces it. cardType 0 falls back to the "key_widget_code" string, or "" when
     * absent.
     */
    private fun parseWidgetCode(intent: Intent): String {
        val config = WidgetConstants.instance
        val cardType = intent.getIntExtra(config.cardTypeKey, 0)
        val cardId = intent.getIntExtra(config.cardIdKey, 0)
        // -1 marks a missing extra, so an explicit hostId of -1 is also replaced by the fallback.
        var hostId = intent.getIntExtra(config.hostIdKey, -1)
        val widgetCode: String = if (cardType != 0) {
            if (hostId == -1) {
                Logger2.logger.info(TAG, "get host id failed.")
                hostId = config.assistantHostId
            }
            "${cardType}&${cardId}&${hostId}"
        } else {
            intent.getStringExtra("key_widget_code") ?: ""
        }

        Logger2.logger.info(TAG, "init widget code: $widgetCode")
        return widgetCode
    }

    /**
     * Shared with CardSettingsFragment through the viewModel getter below, which returns this same
     * instance.
     */
    val cardViewModel: CardSettingsViewModel
        get() = cardViewModelLazy.value as CardSettingsViewModel

    /**
     * isPanelShowing is a static JVM field, so every instance of the activity reads and writes the
     * one value.
     */
    companion object {
        private const val TAG = "CardSettingsActivity"

        // 设置面板是否正在显示
        @JvmField
        var isPanelShowing = false
    }

    /**
     * By default a dismissal also finishes the host activity without a transition animation.
     * skipFinish suppresses that for exactly one dismissal and is then reset, so the next
     * dismissal finishes again.
     */
    class SettingsPanel : COUIBottomSheetDialogFragment() {
        private var skipFinish = false
        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            Logger2.logger.debug(TAG, "dismiss dialog :$skipFinish")
            if (!skipFinish) {
                activity?.finish()
                activity?.overridePendingTransition(0, 0)
            } else {
                skipFinish = false
            }
        }

        fun dismissNotFinish() {
            Logger2.logger.debug(TAG, "dismiss dismissNotFinish")
            skipFinish = true
            dismiss()
        }
    }

    /**
     * Only logs and forwards to the view model; no check is made on the card here.
     */
    fun selectCard(card: Device) {
        Logger2.logger.info(TAG, "select card: $card")
        cardViewModel.selectCard(card)
    }

    /**
     * Logs on every access and returns the same instance as cardViewModel.
     */
    val viewModel: CardSettingsViewModel
        get() {
            Logger2.logger.info(TAG, "getViewModel.")
            return cardViewModel
        }
}
