package app.core

import android.content.Context
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.mydevices.remotecards.view.DeviceCardView

/**
 * The settings sheet's preview card of one launcher card type (PreviewCardFactory picks it by the
 * widget code): a card drawn by the card engine, of the size that CardsUtils.getDefaultCardSpec
 * gives the type.
 */
abstract class CodeCardView(context: Context, override val cardSpec: CardSpec) : DeviceCardView(context) {
    override val contentResId: Int get() = LayoutIds.smart_engine_card_content
    override val emptyResId: Int get() = LayoutIds5.microCardEmpty
    override val loadingRes: Int get() = DrawableRes.cardLoading
}

class Code54CardView(context: Context) : CodeCardView(context, CardSpec.SMALL)

class Code100773CardView(context: Context) : CodeCardView(context, CardSpec.SMALL)

class Code1007732CardView(context: Context) : CodeCardView(context, CardSpec.SMALL)

class Code100774CardView(context: Context) : CodeCardView(context, CardSpec.SMALL)

class Code100775CardView(context: Context) : CodeCardView(context, CardSpec.MEDIUM)

class Code56CardView(context: Context) : CodeCardView(context, CardSpec.LARGE)
