/*
 * Shows a themed title for a card and keeps one temporary preview card alive in the view model.
 * bindViewModel must run before initCardView: without a theme nothing is styled, and without a
 * view model no temporary card is made. initCardView styles the view, removes any earlier
 * temporary card, builds a new code and asks the view model to create it against its real widget
 * code. createQuickCardView and destroyCard later reuse or remove the code held in tempWidgetCode.
 */
package com.oplus.mydevices.quickapp.devicepreview.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import app.core.CardData
import app.core.Logger2
import app.core.ThemeProvider
import com.oplus.mydevices.domain.entities.model.CardHost
import com.oplus.mydevices.quickapp.devicepreview.DevicePreviewViewModel

/**
 * The preview of the card being set: a temporary card (the card type, the real card's host and
 * the OTHER host, as DevicePreviewViewModel.rebuildTempCardMapping names it) mapped to the real
 * widget, filled with the selected devices once they may be confirmed, and removed with the view.
 */
class QuickCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var viewModel: DevicePreviewViewModel? = null
    private var themeProvider: ThemeProvider? = null
    private var cardData: CardData? = null
    /**
     * Code of the temporary card this view currently owns. While it is null, createQuickCardView
     * and destroyCard do nothing.
     */
    private var tempWidgetCode: String? = null
    private val titleView = TextView(context).also {
        addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun bindViewModel(viewModel: DevicePreviewViewModel, themeProvider: ThemeProvider) {
        this.viewModel = viewModel
        this.themeProvider = themeProvider
    }

    fun initCardView(activity: Activity, cardData: CardData?) {
        Logger2.debug(TAG, "initCardView: $cardData")
        this.cardData = cardData
        themeProvider?.let { theme ->
            titleView.text = theme.getThemeText(cardData)
            titleView.setTextColor(theme.getThemeColor(cardData))
            val (width, height) = theme.getThemeSizes(activity, cardData)
            // Sizes are applied only once the view has layout params, so before it is added to a
            // parent only the text and color change.
            layoutParams?.let {
                it.width = width
                it.height = height
                requestLayout()
            }
        }
        val model = viewModel ?: return
        if (cardData == null) {
            return
        }
        // Removing first keeps the earlier temporary card from being left behind when
        // tempWidgetCode is replaced below.
        destroyCard()
        // For type 3 and card host h this gives "3&h&" followed by the host of CardHost.OTHER.
        val code = cardData.type.toString() + "&" + cardData.host.host + "&" + CardHost.OTHER.host
        tempWidgetCode = code
        model.createTempCardWithRealCard(code, model.widgetCode)
    }

    fun createQuickCardView() {
        val code = tempWidgetCode ?: return
        viewModel?.createTempCard(code)
    }

    fun destroyCard() {
        val code = tempWidgetCode ?: return
        // Cleared before the view model call, so a second destroyCard returns at once.
        tempWidgetCode = null
        viewModel?.removeTempCard(code)
    }

    companion object {
        private const val TAG = "QuickCardView"
    }
}
