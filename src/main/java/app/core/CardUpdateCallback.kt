package app.core

import android.view.View

/**
 * Told when the smart engine has rendered (or re-rendered) the card [card] into [view]. The
 * settings sheets' scopes build it as is: they need nothing done on a render.
 */
open class CardUpdateCallback {
    open fun onCardUpdate(card: String, view: View) {}
}
