package app.core

import android.content.Context

/**
 * The look of a card preview by card type: its title, its two sizes in px and its text colour.
 */
interface ThemeProvider {
    fun getThemeText(cardData: CardData?): String

    fun getThemeSizes(context: Context, cardData: CardData?): Pair<Int, Int>

    fun getThemeColor(cardData: CardData?): Int
}
