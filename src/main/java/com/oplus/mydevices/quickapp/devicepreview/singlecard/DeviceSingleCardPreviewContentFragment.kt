/*
 * Shows a preview of a quick card and a clickable row naming the selected devices, inside a
 * bottom-sheet panel of the single-card settings screen. All state comes from a view model scoped
 * to the activity. bindObservable wires four LiveData streams: device-list changes call
 * updateDeviceInfo, confirmEnabled builds the card view, cardTypeLiveData initialises the card,
 * and selectedDevices refreshes the row's text and look. Clicking the row either swaps in a device
 * list panel or opens the home screen to add devices and closes the settings activity. initView
 * runs before bindObservable because the observers use the lateinit views it sets.
 */
package com.oplus.mydevices.quickapp.devicepreview.singlecard

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.core.CardData
import app.core.ComponentUtils
import app.core.DeviceLayoutUtils
import app.core.DimenRes
import app.core.DimenRes2
import app.core.LayoutIds
import app.core.Logger2
import app.core.QuickCardListener
import app.core.StringRes
import app.core.ViewIds
import com.coui.appcompat.panel.COUIBottomSheetDialogFragment
import com.coui.appcompat.panel.COUIPanelFragment
import com.coui.appcompat.panel.COUIPanelMultiWindowUtils
import com.heytap.mydevices.common.BaseApplication
import com.oplus.mydevices.deviceui.devicecard.DeviceCardHomeActivity
import com.oplus.mydevices.quickapp.devicepreview.DevicePreviewViewModel
import com.oplus.mydevices.quickapp.devicepreview.view.QuickCardView
import com.oplus.mydevices.quickapp.utils.CardServiceType
import kotlin.math.min
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class DeviceSingleCardPreviewContentFragment : Fragment() {

    /**
     * Scoped to the host activity, so other fragments of the same activity read and change the
     * same state.
     */
    private val viewModel by activityViewModel<DevicePreviewViewModel>()

    private var cardData: CardData? = null

    // 选择设备列表
    private lateinit var selectedNamesTv: TextView
    private lateinit var jumpContainer: LinearLayout

    private var cardView: QuickCardView? = null

    /**
     * Null until the first devices emission, so that first emission always counts as a change,
     * even an empty list, and calls updateDeviceInfo once.
     */
    private var lastDeviceIds: List<String>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(LayoutIds.fragmentDeviceSingleCardPreviewContent, container, false)
        if (viewModel.isLockCard) {
            val deviceBackgroundView = view.findViewById<View>(ViewIds.deviceBackground)
            // selectedPosition is used here as the dialog height in pixels; -1 skips the
            // adjustment.
            val dialogHeight = viewModel.selectedPosition
            if (deviceBackgroundView.layoutParams is ConstraintLayout.LayoutParams && dialogHeight != -1) {
                val binding =
                    deviceBackgroundView.layoutParams as ConstraintLayout.LayoutParams
                val dialogMaxHeight = COUIPanelMultiWindowUtils.getPanelMaxHeight(requireActivity(), null)
                val bottomPadding = resources.getDimensionPixelOffset(DimenRes.previewBottomPadding)
                Logger2.logger.trace(TAG, "dialogHeight: $dialogHeight, dialogMaxHeight: $dialogMaxHeight")
                // Example: dialogHeight 1200, max height 1000 and padding 48 give a minimum height
                // of 1000 - 48 = 952.
                binding.matchConstraintMinHeight = min(dialogHeight, dialogMaxHeight) - bottomPadding
                deviceBackgroundView.layoutParams = binding
            }
        }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger2.logger.verbose(TAG, "onDestroy")
        // Released when the fragment itself is destroyed, not when its view is; the reference is
        // cleared so no later call reaches it.
        cardView?.destroyCard()
        cardView = null
    }

    override fun onStop() {
        super.onStop()
        Logger2.logger.verbose(TAG, "onStop")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        bindObservable()
    }

    private fun initCardView(cardData: CardData) {
        Logger2.logger.verbose(TAG, "initCardView")
        // If the host is not DeviceSingleCardSettingActivity, it returns before storing cardData,
        // and the card is not initialised.
        val settingActivity = activity as? DeviceSingleCardSettingActivity ?: return
        this.cardData = cardData
        cardView?.initCardView(settingActivity, cardData)
    }

    /**
     * 点击跳转到添加设备或者选择添加设备页面。
     * 1、如果功能不可用或没有满足条件的设备，则跳转到首页添加设备并关闭当前页面。
     * 2、如果有满足条件的设备，则跳转到设备选择列表页面。
     */
    private fun onJumpClick() {
        Logger2.logger.trace(TAG, "jump select device click")
        val isFeatureAvailable = viewModel.isFeatureAvailable()
        if (!isFeatureAvailable) {
            jumpToAddDevice()
            (activity as? DeviceSingleCardSettingActivity)?.finish()
        } else if (viewModel.getAllVisibleDevices().isNotEmpty()) {
            val panelFragment = parentFragment as? COUIPanelFragment
            // Null when the parent is not a COUIPanelFragment; the null is passed to newInstance
            // as is.
            val height = panelFragment?.draggableLinearLayout?.measuredHeight
            replacePanelFragment(DeviceSingleCardListPanelFragment.newInstance(height))
        } else {
            jumpToAddDevice()
            (activity as? DeviceSingleCardSettingActivity)?.finish()
        }
    }

    /**
     * Recurses through the whole subtree so nested children get the same alpha.
     */
    private fun setViewAlpha(view: View, alpha: Float) {
        view.alpha = alpha
        if (view is ViewGroup) {
            with(view) {
                for (i in 0 until childCount) {
                    setViewAlpha(getChildAt(i), alpha)
                }
            }
        }
    }

    /**
     * Only the children are dimmed; the container's own alpha is left as it is.
     */
    private fun setViewGroupAlpha(viewGroup: ViewGroup, alpha: Float) {
        Logger2.logger.trace(TAG, "setViewGroupAlpha, alpha: $alpha")
        with(viewGroup) {
            for (i in 0 until childCount) {
                setViewAlpha(getChildAt(i), alpha)
            }
        }
    }

    private fun adjustJumpContainerMargin() {
        val isCompactLayout = DeviceLayoutUtils.isCompactLayout(requireContext())
        // 非紧凑布局或锁屏卡片时才设置底部外边距
        if (isCompactLayout && !viewModel.isLockCard) {
            return
        }
        (jumpContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            // The params are changed in place without being reassigned; this takes effect because
            // it runs from initView before the first layout pass.
            setMargins(0, 0, 0, resources.getDimensionPixelSize(DimenRes2.jumpContainerMarginBottom))
        }
    }

    private fun updateJumpContainer(deviceNames: String?) {
        Logger2.logger.verbose(TAG, "updateJumpContainer")
        // Without a card type nothing is updated, and the row keeps its old text until the next
        // selectedDevices emission.
        val pageConfigData = viewModel.cardTypeLiveData.value ?: return
        val isFeatureAvailable = viewModel.isFeatureAvailable()
        val hasDevice = viewModel.getAllVisibleDevices().isNotEmpty()
        // Lock cards keep the row enabled and fully opaque, and show lockCardDeviceHint whenever
        // the feature is unavailable or no names are given.
        if (pageConfigData.serviceType == CardServiceType.DeviceLockCard) {
            selectedNamesTv.text = if (!isFeatureAvailable) {
                getString(StringRes.lockCardDeviceHint)
            } else if (deviceNames.isNullOrEmpty()) {
                if (!hasDevice) {
                    getString(StringRes.lockCardDeviceHint)
                } else {
                    getString(StringRes.lockCardDeviceHint)
                }
            } else deviceNames
        } else {
            jumpContainer.isEnabled = hasDevice
            // When there are no devices, the row is disabled so clicks do nothing, and it is
            // dimmed to 0.24.
            val alpha = if (hasDevice) 1.0f else 0.24f
            setViewGroupAlpha(jumpContainer, alpha)
            // Example: names empty and one visible device gives selectDeviceHint; names empty and
            // no devices gives noDeviceHint; "A, B" is shown as is.
            selectedNamesTv.text = if (deviceNames.isNullOrEmpty()) {
                if (!hasDevice) {
                    getString(StringRes.noDeviceHint)
                } else {
                    getString(StringRes.selectDeviceHint)
                }
            } else deviceNames
        }
    }

    private fun initView(rootView: View) {
        Logger2.logger.verbose(TAG, "initView")
        cardView = rootView.findViewById(ViewIds.quickCardView)
        // Bound here, before bindObservable, so the card view has the view model before any
        // emission reaches it.
        cardView?.bindViewModel(viewModel, QuickCardListener())

        jumpContainer = rootView.findViewById<LinearLayout>(ViewIds.jumpContainer).apply {
            setOnClickListener {
                onJumpClick()
            }
        }

        selectedNamesTv = rootView.findViewById(ViewIds.selectedNamesTv)
        adjustJumpContainerMargin()
    }

    private fun replacePanelFragment(panelFragment: COUIPanelFragment) {
        Logger2.logger.trace(TAG, "replacePanelFragment")
        try {
            // The panel that hosts this fragment is itself hosted by the bottom sheet, so the
            // sheet is the grandparent; any other hierarchy makes this a no-op.
            val parent = parentFragment?.parentFragment
            (parent as? COUIBottomSheetDialogFragment)?.replacePanelFragment(panelFragment)
        } catch (e: Exception) {
            Logger2.logger.errorTagged(TAG, "replacePanelFragment failed", e)
        }
    }

    private fun bindObservable() {
        viewModel.devices.observe(viewLifecycleOwner) { devices ->
            val latestDeviceIds = devices.orEmpty().map { it.myDeviceId }
            if (lastDeviceIds != latestDeviceIds) {
                Logger2.logger.verbose(TAG, "devices changed, lastDeviceIds: $lastDeviceIds, newDeviceIds: $latestDeviceIds")
                lastDeviceIds = latestDeviceIds
                viewModel.updateDeviceInfo()
            }
        }

        viewModel.confirmEnabled.observe(viewLifecycleOwner) { valid ->
            Logger2.logger.verbose(TAG, "updateTempCard: $valid")
            // Builds the card only when valid is true and the fragment is still attached with a
            // context.
            if (valid && isAdded && context != null) {
                cardView?.createQuickCardView()
            }
        }

        viewModel.cardTypeLiveData.observe(viewLifecycleOwner) { pageConfigData ->
            initCardView(pageConfigData)
        }

        viewModel.selectedDevices.observe(viewLifecycleOwner) { devices ->
            val deviceNames = devices?.joinToString(separator = ", ") { it.deviceName }
            Logger2.logger.verbose(TAG, "deviceNames: $deviceNames")
            updateJumpContainer(deviceNames)
        }
    }

    private fun jumpToAddDevice() {
        try {
            Logger2.logger.verbose(TAG, "click to home to add device.")
            // Uses the application context rather than an activity, so FLAG_ACTIVITY_NEW_TASK is
            // needed to start an activity from it.
            val context = BaseApplication.context
            val intent = Intent(context, DeviceCardHomeActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            ComponentUtils.handleControlCenterApp(context)
            ComponentUtils.startActivitySafe(context, intent)
        } catch (e: Exception) {
            // Failures are only logged; onJumpClick still finishes the settings activity
            // afterwards.
            Logger2.logger.errorTagged(TAG, "click to add to add device.", e)
        }
    }

    companion object {
        private const val TAG = "DeviceSingleCardPreviewContentFragment"
    }
}
