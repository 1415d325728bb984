/*
 * Card widget provider for lite cards. It names its content authority and maps three card layout
 * keys to one template class. Each new instance registers four package names with SignatureUtils
 * in its constructor.
 */
package com.oplus.mydevices.remotecards.provider

import app.core.SignatureUtils
import app.core.WidgetConstants
import org.brivirel.litecard.CardWidgetProvider
import java.util.HashMap

class DeviceLiteCardWidgetProvider : CardWidgetProvider() {
    companion object {
        private const val TAG = "DeviceLightCardWidgetProvider"
        const val AUTHORITY = "com.oplus.mydevices.authority.lite_cards"
        const val CARD_TEMPLATE = "com.oplus.mydevices.remotecards.litecardwidget.LiteCardWidget"
    }
    
    init {
        SignatureUtils.addTrustedSignature("com.oplus.wallpapers")
        SignatureUtils.addTrustedSignature("com.android.systemui")
        SignatureUtils.addTrustedSignature("com.oplus.pantanal.ums")
        SignatureUtils.addTrustedSignature("com.heytap.mydevices")
    }

    override fun configAuthority(): String {
        return AUTHORITY
    }

    override fun getCardWidgetConfig(): MutableMap<String, String> {
        // A new map is built on every call, and all three keys point to CARD_TEMPLATE, so these
        // layouts share one template.
        val config = HashMap<String, String>()
        config[WidgetConstants.card1x1Url] = CARD_TEMPLATE
        config[WidgetConstants.card2x1Url] = CARD_TEMPLATE
        config[WidgetConstants.desktop2x1Url] = CARD_TEMPLATE
        return config
    }
}
