package app.core

import com.heytap.mydevices.statistics.case_.RemoteCardEvent
import com.oplus.cardwidget.util.getCardType
import com.oplus.cardwidget.util.getHostId

/**
 * Reports that the quick-card sheet set up the card [widgetCode]: the card statistics' bind event
 * with the code's card type and host (the sheet binds through a temporary card, which reports
 * nothing itself).
 */
object WidgetCodeReporter {
    fun report(widgetCode: String) {
        if (widgetCode.isBlank()) return
        RemoteCardEvent.bindCard(getCardType(widgetCode), getHostId(widgetCode), null)
    }
}
