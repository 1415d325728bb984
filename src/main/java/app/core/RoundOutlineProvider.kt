package app.core

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * Clips a card to rounded corners of the radius last set. The outline is a round rectangle, the
 * shape a view outline can clip to; the weight is kept with the radius.
 */
class RoundOutlineProvider : ViewOutlineProvider() {

    private var outlineRadius: OutlineRadius = OutlineRadius(0, 0f)

    fun updateRadius(radius: OutlineRadius) {
        outlineRadius = radius
    }

    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, outlineRadius.radius.toFloat())
    }
}
