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

    /** The packed cards list the devices from the first entry of their data. */
    @JvmStatic
    fun getDataIndex(cardSpec: CardSpec): Int = 0

    /** The cards that wait for a device to be bound to them (there are devices, none chosen). */
    @JvmStatic
    fun isBound(cardSpec: CardSpec): Boolean = cardSpec == CardSpec.NO_BIND_SMALL ||
        cardSpec == CardSpec.NO_BIND_MEDIUM || cardSpec == CardSpec.NO_BIND_LARGE

    @JvmStatic
    fun isNoAuth(cardSpec: CardSpec): Boolean =
        cardSpec == CardSpec.NO_AUTH_SMALL || cardSpec == CardSpec.NO_AUTH_MEDIUM

    @JvmStatic
    fun isPacked(cardSpec: CardSpec): Boolean =
        cardSpec == CardSpec.SMALL_PACKER || cardSpec == CardSpec.MEDIUM_PACKER
}
