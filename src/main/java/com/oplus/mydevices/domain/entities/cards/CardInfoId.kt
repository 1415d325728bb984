/*
 * Identifies a card by the pair of spec and id, with id defaulting to an empty string, so it can
 * serve as a map or set key.
 */
package com.oplus.mydevices.domain.entities.cards

import com.oplus.mydevices.domain.entities.model.CardSpec

data class CardInfoId(val cardSpec: CardSpec, val id: String = "") {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CardInfoId) return false

        if (cardSpec != other.cardSpec) return false
        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        var result = cardSpec.hashCode()
        result = 31 * result + id.hashCode()
        return result
    }
}
