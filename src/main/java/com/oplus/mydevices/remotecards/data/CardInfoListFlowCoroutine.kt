/*
 * Logs each received list of cards at debug level under the CardsManager tag and returns nothing.
 */
package com.oplus.mydevices.remotecards.data

import app.core.Logger2
import com.oplus.mydevices.domain.entities.cards.CardInfo

internal class CardInfoListFlowCoroutine {
    suspend fun invokeSuspend(list: List<CardInfo>) {
        Logger2.d("CardsManager", "CardInfoList: $list")
    }
}
