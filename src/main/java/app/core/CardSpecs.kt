package app.core

import com.oplus.mydevices.domain.entities.model.CardSpec

/** How many device slots the layout of a card spec has. */
object CardSpecs {
    private const val SMALL_PACK_SLOTS = 2
    private const val MEDIUM_PACK_SLOTS = 4

    /** The small pack card shows two devices, the medium one four; other cards show one. */
    @JvmStatic
    fun count(cardSpec: CardSpec): Int = when (cardSpec) {
        CardSpec.SMALL_PACKER -> SMALL_PACK_SLOTS
        CardSpec.MEDIUM_PACKER -> MEDIUM_PACK_SLOTS
        else -> 1
    }

    @JvmStatic
    fun deviceSlotCount(cardSpec: CardSpec): Int = count(cardSpec)
}
