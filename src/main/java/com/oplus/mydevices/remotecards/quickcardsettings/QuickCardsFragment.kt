/*
 * Shows a preview of a quick card inside a CardView, driven by the view model of the host
 * QuickCardSettingsActivity. onViewCreated gives the CardView its outline and shadow.
 * onActivityCreated then observes three LiveData values: the device list toggles jumping,
 * widgetCode builds the preview card, and selectedCard saves a temporary binding and refreshes the
 * content. initCardView sets cardKey and deviceCardView, and the selectedCard observer later reads
 * both. Until widgetCode has delivered a value, cardKey stays empty.
 */
package com.oplus.mydevices.remotecards.quickcardsettings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.core.CardOutlineProvider
import app.core.ColorRes
import app.core.DarkModeUtils
import app.core.DimenRes2
import app.core.LayoutIds5
import app.core.Logger2
import app.core.OutlineRadius
import app.core.PreviewCardFactory
import app.core.RoundOutlineProvider
import app.core.ViewIds
import app.core.WidgetConstants
import com.nearme.instant.xcard.CardClient
import com.oplus.cardwidget.util.getCardType
import com.oplus.cardwidget.util.getHostId
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.mydevices.remotecards.view.DeviceCardView
import org.brivirel.litecard.CardWidget

class QuickCardsFragment : Fragment() {
    /**
     * Replaced with a new card from PreviewCardFactory each time initCardView runs, so lifecycle
     * calls reach only the latest card.
     */
    private var deviceCardView: DeviceCardView? = null
    private var cardView: CardView? = null

    private var viewModel: QuickCardSettingsViewModel? = null
    private var cardWidget: CardWidget? = null
    private var cardData = ""
    /**
     * Empty until initCardView runs. The selectedCard observer passes its current value to
     * saveCardTmpBind.
     */
    private var cardKey = ""

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        viewModel = (activity as QuickCardSettingsActivity).getViewModel()
        viewModel?.devices?.observe(
            viewLifecycleOwner,
            Observer {
                // Jumping is enabled only when at least one visible device exists. A null list
                // counts as none.
                viewModel?.let { vm ->
                    vm.setJumpEnable(viewModel?.getAllVisibleDevices()?.isNotEmpty() ?: false)
                }
            },
        )

        CardClient.init(activity as QuickCardSettingsActivity, null, true)

        viewModel?.selectedCard?.observe(
            viewLifecycleOwner,
            Observer {
                // A cleared selection shows the empty quick-card view instead of saving a binding.
                if (it == null) {
                    deviceCardView?.setQuickEmptyView()
                } else {
                    Logger2.forest.debug(TAG, "selectedDevice ")
                    viewModel?.saveCardTmpBind(cardKey, it)
                    // Every non-null selection is saved, but only lite, micro and mini-desk cards
                    // redraw their content from it.
                    if (deviceCardView?.cardSpec == CardSpec.LITE_CARD ||
                        deviceCardView?.cardSpec == CardSpec.MICRO_CARD ||
                        deviceCardView?.cardSpec == CardSpec.MINI_DESK_CARD
                    ) {
                        // Passes the LiveData's current value, which normally equals the observed
                        // value it.
                        deviceCardView?.refreshLiteCardContent(viewModel?.selectedCard?.value)
                    }
                }
            },
        )

        viewModel?.widgetCode?.observe(
            viewLifecycleOwner,
            Observer {
                // A null widget code throws NullPointerException here.
                initCardView(it!!)
            },
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(LayoutIds5.quick_cards_layout, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger2.forest.debug(TAG, "dispatchDestroy")
        // Stops the most recently created device card and notifies cardWidget if it was set.
        deviceCardView?.stop()
        cardWidget?.onCardDestroy()
    }
    override fun onStop() {
        super.onStop()
        Logger2.forest.debug(TAG, "dispatchPause")
        deviceCardView?.start()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val cornerRadius = (activity as QuickCardSettingsActivity).getCornerRadiusPx()
        val cornerRadiusWeight = (activity as QuickCardSettingsActivity).getCornerRadiusWeightValue()
        cardView = view.findViewById(ViewIds.cardView)
        Logger2.forest.debug(TAG, "onViewCreated")
        cardView?.apply {
            clipToOutline = true
            // Lock-screen hosts get a rounded outline built from the activity's radius and weight.
            // Every other host gets a fixed corner radius from resources.
            outlineProvider = if (getHostId((activity as QuickCardSettingsActivity).getWidgetCode()) == WidgetConstants.instance.lockScreenHostId) {
                RoundOutlineProvider().apply {
                    updateRadius(OutlineRadius(cornerRadius, cornerRadiusWeight))
                }
            } else {
                CardOutlineProvider(this@QuickCardsFragment.resources.getDimension(DimenRes2.cardCornerRadius))
            }
        }
        // Elevation and shadow colours are set only in light mode. Dark mode keeps the CardView
        // defaults.
        if (!DarkModeUtils.isDarkMode(context)) {
            cardView?.cardElevation = resources.getDimension(DimenRes2.cardElevation)
            cardView?.outlineAmbientShadowColor = resources.getColor(ColorRes.shadowColor, context?.theme)
            cardView?.outlineSpotShadowColor = resources.getColor(ColorRes.shadowColor, context?.theme)
        }
    }

    private fun initCardView(data: String) {
        Logger2.forest.debug(TAG, "initCardView")
        // Clearing the container first means a repeated widgetCode emission replaces the preview
        // instead of stacking a second card.
        cardView?.removeAllViews()
        val cardType = data.getCardType()
        cardData = data
        // Key is card type, previewCardId and host id joined by "&"; e.g. type 3, previewCardId 2 and
        // host id 7 give "3&2&7". It picks the preview card and is the key saveCardTmpBind later
        // stores under.
        cardKey = "$cardType&${WidgetConstants.instance.previewCardId}&${getHostId(data)}"
        deviceCardView = PreviewCardFactory.instance.createCard(cardKey, null)
        val cardWidth = (activity as QuickCardSettingsActivity).getCardWidthPx()
        val cardHeight = (activity as QuickCardSettingsActivity).getCardHeightPx()
        val cornerRadius = (activity as QuickCardSettingsActivity).getCornerRadiusPx()
        val cornerRadiusWeight = (activity as QuickCardSettingsActivity).getCornerRadiusWeightValue()
        // The size is applied only when both dimensions are positive and the fragment still has a
        // context. For example, a width of 0 leaves the factory's default size.
        if (cardWidth > 0 && cardHeight > 0 && context != null) {
            deviceCardView?.setCardSize(cardWidth, cardHeight)
        }
        // Clipping likewise needs both a positive radius and a positive weight. Otherwise the card
        // keeps its own corners.
        if (cornerRadius > 0 && cornerRadiusWeight > 0 && context != null) {
            deviceCardView?.setClipRadius(cornerRadius, cornerRadiusWeight)
        }
        cardView?.addView(deviceCardView)
    }

    companion object {
        /**
         * Log tag shared by every debug message in this fragment.
         */
        private const val TAG = "QuickCardsFragment"
    }
}
