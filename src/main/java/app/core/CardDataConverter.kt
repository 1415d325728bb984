package app.core

import android.content.Context
import com.oplus.cardparser.ValueParser
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.model.CardHost
import com.oplus.mydevices.domain.entities.model.CardModel
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.smartenginehelper.dsl.DSLCoder

/**
 * Turns a device's card model into card DSL data, and fills the host placeholders that the
 * parsers leave in that data ("${host}", "${widgetCode}") once the card's host is known.
 */
object CardDataConverter {
    private const val TAG = "CardDataConverter"
    private const val HOST_PLACEHOLDER = "\${host}"
    private const val WIDGET_CODE_PLACEHOLDER = "\${widgetCode}"

    /**
     * SMALL, MEDIUM and LARGE cards come from the card models of the product config; every other
     * spec is built locally.
     */
    fun isStandardSpec(cardSpec: CardSpec): Boolean =
        cardSpec == CardSpec.SMALL || cardSpec == CardSpec.MEDIUM || cardSpec == CardSpec.LARGE

    /**
     * The layout of [cardModel] with its variables replaced from [deviceInfo], then the logic,
     * event, abnormal-state and local parsers applied in turn. Null when the layout is no DSL data.
     */
    fun convert(
        context: Context,
        cardModel: CardModel,
        deviceInfo: DeviceInfo,
        wordLookup: ((String) -> String?)?,
        isContentProvider: Boolean
    ): DSLCoder? {
        val layoutRequest = DeviceRequest(context, deviceInfo, cardModel, null, isContentProvider)
        val layout = ValueParser(layoutRequest, wordLookup).substituteValue(cardModel.layout)
        val coder = try {
            DSLCoder(layout.toByteArray())
        } catch (e: IllegalArgumentException) {
            Logger2.e(TAG, "convert: layout of ${cardModel.getId()} is no DSL data")
            return null
        }
        val request = DeviceRequest(context, deviceInfo, cardModel, coder, isContentProvider)
        val valueParser = ValueParser(request, wordLookup)
        listOf(
            LogicModelParser(request, valueParser),
            EventModelParser(request, valueParser),
            AbNormalStateParser(request, valueParser),
            LocalLogicParser(request)
        ).forEach { it.onComplete() }
        return coder
    }

    /**
     * [uiData] with "${host}" set to the number of [cardHost], and "${widgetCode}" to [widgetCode]
     * when one is given. The placeholders are the same for every [cardSpec].
     */
    fun convert(uiData: ByteArray, cardHost: CardHost, cardSpec: CardSpec, widgetCode: String? = null): ByteArray {
        var text = String(uiData).replace(HOST_PLACEHOLDER, cardHost.host.toString())
        if (widgetCode != null) {
            text = text.replace(WIDGET_CODE_PLACEHOLDER, widgetCode)
        }
        Logger2.d(TAG, "convert: host=$cardHost spec=$cardSpec")
        return text.toByteArray()
    }
}
