package app.core

import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.common.utils.SmartEngineCompat
import com.oplus.mydevices.domain.entities.model.CardModel
import com.oplus.mydevices.domain.entities.model.CardSource
import com.oplus.mydevices.domain.entities.model.CardSpec

/**
 * The cards built on the phone (every spec but SMALL, MEDIUM and LARGE, which come from the
 * product config): the layout asset a spec is drawn from, and a device's card model for it.
 * Packed cards take the newest packed layout that the card engine draws.
 */
class LocalCardCompat(private val smartEngineCompat: SmartEngineCompat) {

    /**
     * The layout asset of [cardSpec] (a file name under assets), or null for a spec with no local
     * layout. The packed layouts hold the devices of [cardData] and their own empty state.
     */
    fun buildCardData(cardSpec: CardSpec, cardData: List<Device>): String? {
        val config = WidgetConstants.instance
        return when (cardSpec) {
            CardSpec.NO_AUTH_SMALL -> config.noAuthSmallJson
            CardSpec.NO_AUTH_MEDIUM -> config.noAuthMediumJson
            CardSpec.SMALL_PACKER -> when {
                smartEngineCompat.supportsV120103() -> config.packedSmallV4Json
                smartEngineCompat.supportsV12038() -> config.packedSmallV3Json
                smartEngineCompat.supportsV12024() -> config.packedSmallV2Json
                else -> config.packedSmallJson
            }
            CardSpec.MEDIUM_PACKER -> when {
                smartEngineCompat.supportsV120103() -> config.packedMediumV4Json
                smartEngineCompat.supportsV12038() -> config.packedMediumV3Json
                smartEngineCompat.supportsV12024() -> config.packedMediumV2Json
                else -> config.packedMediumJson
            }
            CardSpec.EMPTY_SMALL, CardSpec.EMPTY_MEDIUM, CardSpec.EMPTY_LARGE,
            CardSpec.NO_BIND_SMALL, CardSpec.NO_BIND_MEDIUM, CardSpec.NO_BIND_LARGE -> config.emptyCardJson
            else -> null
        }
    }

    /**
     * [sw]'s local card model of [cardSpec]: the spec's layout read from the assets. Null when the
     * spec has no local layout or the asset cannot be read.
     */
    fun createCardModel(cardSpec: CardSpec, sw: Device): CardModel? {
        val layoutName = buildCardData(cardSpec, listOf(sw)) ?: return null
        val layout = FileUtils.readAssetText(BaseApplication.context, layoutName) ?: return null
        return CardModel(
            layout = layout,
            layoutKey = layoutName.removeSuffix(".json"),
            productId = sw.deviceProductId,
            spec = cardSpec,
            source = CardSource.LOCAL
        )
    }
}
