package app.core

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * Clips a card view to a round rectangle of the given corner radius (px).
 */
class CardOutlineProvider(private val radius: Float) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, radius)
    }
}
