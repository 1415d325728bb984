package app.core

/**
 * Card kinds by the card type of a widget code.
 */
object CardTypeUtils {
    /**
     * The device cards, each bound to one device (the types whose spec CardsUtils.getCardSpec
     * picks by the binding); the pack cards show the first devices of the paired list instead.
     */
    @JvmStatic
    fun isDeviceCardType(cardType: Int): Boolean = when (cardType) {
        WidgetConstants.code54, WidgetConstants.code56, WidgetConstants.code100773,
        WidgetConstants.code1007732, WidgetConstants.code100774, WidgetConstants.code100775 -> true
        else -> false
    }
}
