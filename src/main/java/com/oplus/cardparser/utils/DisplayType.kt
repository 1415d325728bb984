package com.oplus.cardparser.utils

/**
 * Where a device's card is shown, which decides how long its title and status texts may be.
 */
enum class DisplayType {
    HOME_CARD,
    PACK_CARD,
    SMALL_SINGLE_CARD,
    MEDIUM_SINGLE_CARD
}
