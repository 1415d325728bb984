package app.core

import android.content.Context
import android.view.View
import com.oplus.mydevices.domain.entities.cards.CardInfo

/**
 * A card preview's rendering engine: shows a card's content into a view, hides and releases it.
 * SmartCardView serves it over the smart engine.
 */
interface SmartCardLifecycle {
    fun detachView(view: View?)

    fun isErrorCode(code: Int): Boolean

    fun show(context: Context, view: View?, cardInfo: CardInfo, isDark: Boolean)

    fun onInVisible(view: View?)
}
