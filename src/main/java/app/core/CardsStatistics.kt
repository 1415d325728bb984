package app.core

import com.heytap.mydevices.statistics.case_.CardsStatisticsEvent

/**
 * The card statistics that CardsLifecycleManager reports by event number: both its events (2, a
 * card deleted; 4, the cards appearing) upload whether the cards now show.
 */
class CardsStatistics {
    fun report(event: Int, isShow: Boolean) {
        Logger2.d(TAG, "report event $event, show: $isShow")
        CardsStatisticsEvent.uploadCardsAppearOrDisappear(isShow)
    }

    private companion object {
        const val TAG = "CardsStatistics"
    }
}
