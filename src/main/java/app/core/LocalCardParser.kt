/*
 * Produces a DSL-coded card for one card spec from local device data. buildCard asks
 * localCardCompat for an asset name, reads that asset as UTF-8 text into a DSLCoder and passes the
 * coder to renderCard. renderCard picks one of three renderers by the spec: no-auth, packed device
 * list, or empty. The device-list path copies the devices, localizes their image URLs and hands
 * them to one of two card packers, depending on what the smart engine supports.
 */
package app.core

import org.koin.core.component.KoinComponent

import android.content.Context

import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.heytap.mydevices.common.utils.DisplayUtils
import com.heytap.mydevices.common.utils.SmartEngineCompat
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.mydevices.remotecards.utils.CardsUtils
import com.oplus.smartenginehelper.dsl.DSLCoder

class LocalCardParser(
    private val context: Context,
    private val cardData: List<Device>,
    private val cardSpec: CardSpec,
    private val localCardCompat: LocalCardCompat,
    private val callback: ((String) -> String?)?,
    private val supportPanelMap: Map<String, Boolean>
) : KoinComponent {

    /**
     * It is queried on each device-list render to choose between the two packers.
     */
    private val smartEngine = SmartEngineCompat()

    fun renderDeviceList(coder: DSLCoder): DSLCoder {
        // An empty list leaves the coder's existing content alone and only routes taps on
        // emptyCard to the card-home click.
        if (cardData.isEmpty()) {
            Logger2.logger.debug("LocalStyleParser", "current packed card is empty")
            coder.setOnClick("emptyCard", ClickEntityFactory.createCardHomeClick(), ClickEntityFactory.createRemoteCardClick(cardSpec, null))
            return coder
        } else {
            val dataIndex = CardSpecs.getDataIndex(cardSpec)
            // The spec's data index decides, through CollectionUtils.drop, which part of cardData
            // gets rendered.
            val iterable = CollectionUtils.drop(cardData, dataIndex)
            // The int only sets the starting capacity; the list still grows as needed.
            val list = ArrayList<DeviceInfo>(CollectionUtils.collectionSizeOrDefault(iterable, 10))
            for (sw in iterable) {
                // Each element must actually be a DeviceInfo; any other Device type throws
                // ClassCastException here.
                val deviceInfo = sw as DeviceInfo
                val gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                // The JSON round trip gives each device a fresh DeviceInfo, so whatever
                // localizeImageUrls changes on the list stays off the objects in cardData.
                // LONG_OR_DOUBLE turns untyped numbers into Long when they are whole and Double
                // otherwise, instead of always Double.
                list.add(gson.fromJson(gson.toJson(deviceInfo), DeviceInfo::class.java))
            }
            CardsUtils.localizeImageUrls(list, context)
            Logger2.logger.info("LocalStyleParser", "device output: $list")

            // When the engine supports that feature, the medium packer is used and also receives
            // callback and supportPanelMap; otherwise the overview coder gets only the context and
            // spec.
            return if (smartEngine.supportsV120103()) {
                MediumCardPacker(context, cardSpec, callback, supportPanelMap).pack(coder, list)
            } else {
                OverviewCardCoder(context, cardSpec).packCard(coder, list)
            }
        }
    }

    fun renderEmptyCard(coder: DSLCoder) {
        // Bound specs get one hint text and a tap that opens the card settings; unbound specs get
        // the other hint and a tap to the card home.
        val string = if (CardSpecs.isBound(cardSpec)) {
            context.getString(StringRes.emptyBoundHint)
        } else {
            context.getString(StringRes.emptyUnboundHint)
        }
        coder.setTextViewText("emptyTv", string)
        // The 12.0f base size passes through DisplayUtils.adjustTextSize before it is stored as
        // custom data.
        coder.setCustomData("emptyTv", "textSize", DisplayUtils.adjustTextSize(context, 12.0f))
        if (CardSpecs.isBound(cardSpec)) {
            coder.setOnClick("emptyCard", ClickEntityFactory.createCardSettingClick(cardSpec), ClickEntityFactory.createRemoteCardClick(cardSpec, null))
        } else {
            coder.setOnClick("emptyCard", ClickEntityFactory.createCardHomeClick(), ClickEntityFactory.createRemoteCardClick(cardSpec, null))
        }
    }

    fun renderNoAuthCard(coder: DSLCoder) {
        // The whole card and its action button share the same home click, so either tap leads to
        // the same place.
        coder.setOnClick("noAuthCard", ClickEntityFactory.createCardHomeClick(), ClickEntityFactory.createRemoteCardClick(cardSpec, null))
        coder.setOnClick("actionButton", ClickEntityFactory.createCardHomeClick(), ClickEntityFactory.createRemoteCardClick(cardSpec, null))
        coder.setTextViewText("actionButton", context.getString(StringRes.noAuthAction))
        coder.setTextViewText("mainTitle", context.getString(StringRes.noAuthTitle))
        coder.setTextViewText("subTitle", context.getString(StringRes.noAuthSubtitle))
    }

    fun buildCard(): Pair<String?, DSLCoder?> {
        // The value from localCardCompat is used as an asset name below and is returned unchanged
        // as the pair's first element.
        val cardJson = localCardCompat.buildCardData(cardSpec, cardData)
        val encodedString = cardJson?.let { FileUtils.readAssetText(context, it) }
        val bytes = encodedString?.toByteArray(Charsets.UTF_8)
        // If there is no asset name or the asset text is null, the coder is null, nothing is
        // rendered and the pair's second element is null.
        val coder = if (bytes != null) DSLCoder(bytes) else null
        coder?.let { renderCard(cardSpec, it) }
        return Pair(cardJson, coder)
    }

    fun renderCard(cardSpec: CardSpec, coder: DSLCoder) {
        // Order matters: no-auth is tested first, so a spec that is both no-auth and packed shows
        // the no-auth layout. Anything that is neither falls through to the empty layout.
        when {
            CardSpecs.isNoAuth(cardSpec) -> renderNoAuthCard(coder)
            CardSpecs.isPacked(cardSpec) -> renderDeviceList(coder)
            else -> renderEmptyCard(coder)
        }
    }
}
