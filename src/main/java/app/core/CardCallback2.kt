package app.core

import android.view.View

/** Told when the smart engine has rendered (or re-rendered) the card [card] into [view]. */
interface CardCallback2 {
    fun onCardUpdate(card: String, view: View)
}
