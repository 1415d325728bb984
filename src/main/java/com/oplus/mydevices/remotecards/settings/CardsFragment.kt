/*
 * Shows a preview of the chosen card inside a CardView and keeps it in step with the
 * CardSettingsViewModel held by the hosting CardSettingsActivity. onViewCreated finds the
 * container and styles its shadow. onActivityCreated then wires LiveData observers: the device
 * list sets the jump flag, the selected device can blank the card, the widget code rebuilds it
 * through PreviewCardFactory, and card info refreshes its content. cardView stays null until the
 * first widget code arrives, so earlier device or card-info emissions leave the card untouched.
 */
package com.oplus.mydevices.remotecards.settings

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core.DarkModeUtils
import app.core.Logger2
import app.core.Device
import app.core.PreviewCardFactory
import com.oplus.mydevices.smartengine.SmartEngineScope
import com.oplus.mydevices.domain.entities.cards.CardInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.mydevices.remotecards.view.DeviceCardView

/**
 * 展示card的fragment
 */
class CardsFragment : Fragment() {
    private var cardContainer: CardView? = null
    private var cardView: DeviceCardView? = null
    private var viewModel: CardSettingsViewModel? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.card_settings_card_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cardContainer = view.findViewById(R.id.settings_card_container)
        Logger2.d(TAG, "onViewCreated")
        // Elevation and shadow colours are only applied in light mode; in dark mode the container
        // keeps the values from its layout.
        if (!DarkModeUtils.isDarkMode(context)) {
            cardContainer?.cardElevation = resources.getDimension(R.dimen.card_settings_card_elevation)
            cardContainer?.outlineAmbientShadowColor = resources.getColor(R.color.card_settings_outline_ambient_shadow_color, context?.theme)
            cardContainer?.outlineSpotShadowColor = resources.getColor(R.color.card_settings_outline_spot_shadow_color, context?.theme)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The hosting activity must be a CardSettingsActivity, or this cast throws; the view model
        // is shared with sibling fragments through it.
        viewModel = (activity as CardSettingsActivity).viewModel
        viewModel?.run {
            devices?.observe(viewLifecycleOwner, Observer<List<Device>> {
                // A null or empty device list gives false, so the jump row is enabled only when at
                // least one device exists.
                viewModel?.setJumpEnable(viewModel?.devices?.value?.isNotEmpty() ?: false)
            })
        }

        (activity as SmartEngineScope).smartEngineChecker?.init(activity as CardSettingsActivity)

        //当前设备数据
        viewModel?.run {
            selectedDevice?.observe(viewLifecycleOwner, Observer<Device?> {
                // This reads as `it == null || (BT && no card data && spec != SMALL)`. For
                // example, a Bluetooth device with no card data shows the empty view for a
                // non-small spec but not for a small one.
                val isNotSupportBtDevice = it == null || it.deviceType == DeviceType.BTDEVICE && it.deviceCardData == null && CardSettingsViewModel.getCurrentCardSpec() != CardSpec.SMALL
                Logger2.d(TAG, "observe card.isNotSupportBtDevice = $isNotSupportBtDevice")
                if (it == null || isNotSupportBtDevice) {
                    cardView?.setEmptyView()
                }
            })
        }

        //选择的卡片
        viewModel?.run {
            widgetCode?.observe(viewLifecycleOwner, Observer<String?> {
                // The widget code must be non-null here. Each emission clears the container and
                // builds a new card view.
                initCardView(it!!)
            })
        }

        viewModel?.run {
            //设备状态信息
            cardInfoLiveData?.observe(viewLifecycleOwner, Observer<CardInfo?> {
                // Info is applied only when its spec matches the card currently shown. Info for
                // another size, or info arriving before any card exists, is dropped.
                if (null != it && it.spec == cardView?.cardSpec) {
                    cardView?.refreshCardContentByUIData(it, null)
                }
            })
        }
    }

    override fun onStop() {
        super.onStop()
        Logger2.d(TAG, "dispatchPause")
        cardView?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger2.d(TAG, "dispatchDestroy")
        cardView?.stop()
    }

    private fun initCardView(cardName: String) {
        Logger2.d(TAG, "initCardView")
        cardContainer?.removeAllViews()
        // The same smartEngineChecker that was initialised in onActivityCreated is handed to the
        // new card.
        cardView = PreviewCardFactory.instance.createCard(cardName,  (activity as SmartEngineScope).smartEngineChecker)
        cardContainer?.addView(cardView)
    }

    companion object {
        private const val TAG = "CardsFragment"
    }
}
