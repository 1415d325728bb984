package app.core

import com.oplus.mydevices.deviceui.devicecard.view.homecard.HomeCardView

/**
 * One drag of a home card: the card and the overlay that draws it above the list while it moves.
 */
class DragSession(private val overlay: CardOverlayView, private val homeCard: HomeCardView) {

    fun overlay(): CardOverlayView = overlay

    fun homeCard(): HomeCardView = homeCard
}
