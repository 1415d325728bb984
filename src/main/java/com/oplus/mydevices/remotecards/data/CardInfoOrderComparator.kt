/*
 * Orders cards by the rank the map gives each card id; ids absent from the map sort first, since
 * compareValues ranks null below any value.
 */
package com.oplus.mydevices.remotecards.data

import com.oplus.mydevices.domain.entities.cards.CardInfo

class CardInfoOrderComparator(private val map: Map<String, Int>) : Comparator<CardInfo> {

    override fun compare(cardInfo1: CardInfo, cardInfo2: CardInfo): Int {
        return compareValues(map[cardInfo1.id], map[cardInfo2.id])
    }
}
