/*
 * Shows a pack card preview and a tappable row that leads to device selection, both driven by an
 * activity-scoped DevicePreviewViewModel. After inflation, initView wires up the QuickCardView and
 * the jump row, and bindObservables then subscribes to four LiveData streams. A change in the
 * device list triggers updateDeviceInfo, a true confirm flag rebuilds the card, new card data
 * initializes it, and the selected devices refresh the row's text and enabled look. Tapping the
 * row either swaps the enclosing bottom sheet's panel for a device list or, when no device is
 * visible, opens the home screen and finishes the setting activity.
 */
package com.oplus.mydevices.quickapp.devicepreview.packcard

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.core.CardData
import app.core.ComponentUtils
import app.core.DimenRes
import app.core.LayoutIds
import app.core.Logger2
import app.core.DeviceLayoutUtils
import app.core.StringRes
import app.core.ThemeStyleProvider
import app.core.ViewIds
import com.coui.appcompat.panel.COUIBottomSheetDialogFragment
import com.coui.appcompat.panel.COUIPanelFragment
import com.heytap.mydevices.common.BaseApplication
import com.oplus.mydevices.deviceui.devicecard.DeviceCardHomeActivity
import com.oplus.mydevices.quickapp.devicepreview.DevicePreviewViewModel
import com.oplus.mydevices.quickapp.devicepreview.view.QuickCardView
import org.koin.androidx.viewmodel.ext.android.activityViewModel

internal class DevicePackCardPreviewContentFragment : Fragment() {
    companion object {
        private const val TAG = "DevicePackCardPreviewContentFragment"
    }

    /**
     * Holds the device ids from the last emission, so repeated emissions with the same ids skip
     * updateDeviceInfo. It starts as null, so the first emission always counts as a change, even
     * an empty list, because null differs from emptyList.
     */
    private var lastDeviceIds: List<String>? = null
    private var quickCardView: QuickCardView? = null
    private lateinit var jumpContainer: LinearLayout
    private var cardInfo: CardData? = null
    private val viewModel by activityViewModel<DevicePreviewViewModel>()

    private lateinit var selectedNamesTv: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Logger2.info(TAG, "onCreateView")
        return inflater.inflate(LayoutIds.fragmentPackCardPreviewContent, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger2.debug(TAG, "onDestroy")
        quickCardView?.destroyCard()
        quickCardView = null
    }

    override fun onStop() {
        super.onStop()
        Logger2.debug(TAG, "dispatchPause")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Logger2.info(TAG, "onViewCreated")
        // initView must run first, because the selectedDevices observer calls updateJumpContainer,
        // which reads the lateinit jumpContainer and selectedNamesTv.
        initView(view)
        bindObservables()
    }

    private fun bindObservables() {
        viewModel.devices.observe(viewLifecycleOwner) { list ->
            val newDeviceIds = list.orEmpty().map { it.myDeviceId }
            // This uses list equality, so order matters: ids ["a","b"] followed by ["b","a"]
            // counts as a change and calls updateDeviceInfo again.
            if (lastDeviceIds != newDeviceIds) {
                Logger2.debug(
                    TAG,
                    "devices changed, lastDeviceIds: $lastDeviceIds, newDeviceIds: $newDeviceIds"
                )
                lastDeviceIds = newDeviceIds
                viewModel.updateDeviceInfo()
            }
        }

        viewModel.confirmEnabled.observe(viewLifecycleOwner) {
            Logger2.debug(TAG, "updateTempCard: $it")
            // The card is rebuilt only when the flag is true and the fragment is still attached
            // with a context; a false value only logs.
            if (it && isAdded && context != null) {
                quickCardView?.createQuickCardView()
            }
        }

        viewModel.cardTypeLiveData.observe(viewLifecycleOwner) {
            initCardView(it)
        }

        viewModel.selectedDevices.observe(viewLifecycleOwner) {
            // joinToString uses ", " by default, so the names "Buds" and "Watch" become "Buds,
            // Watch". A null list yields null and an empty list yields "", and both fall back to a
            // tip text in updateJumpContainer.
            val deviceNames = it?.joinToString { it.deviceName }
            Logger2.debug(TAG, "deviceNames: $deviceNames")
            updateJumpContainer(deviceNames)
        }
    }

    private fun initView(view: View) {
        Logger2.debug(TAG, "initView")
        view.apply {
            findViewById<QuickCardView>(ViewIds.quickCardView).apply {
                quickCardView = this
                // Gives the card view the shared view model and a theme provider;
                // createQuickCardView and initCardView are later called on this same instance.
                this?.bindViewModel(viewModel, ThemeStyleProvider())
            }
            findViewById<LinearLayout>(ViewIds.jumpContainer).apply {
                jumpContainer = this
                setOnClickListener {
                    onJumpClick(it)
                }
            }
            selectedNamesTv = findViewById<TextView>(ViewIds.selectedNamesTv)
            updateJumpMargin()
        }
    }

    private fun onJumpClick(it: View?) {
        Logger2.info(TAG, "jump select device click.")
        // A tap goes to the in-sheet device list only when at least one visible device exists;
        // otherwise it goes to the home screen to add one.
        if (viewModel.getAllVisibleDevices().isNotEmpty()) {
            // 当前container内切换到选择设备列表fragment
            val packCardListFragment = DevicePackCardListPanelFragment()
            replacePanelFragment(packCardListFragment)
        } else {
            jumpToAddDevice()
            (activity as? DevicePackCardSettingActivity)?.apply {
                this.finish()
            }
        }
    }

    private fun replacePanelFragment(fragment: COUIPanelFragment) {
        Logger2.info(TAG, "replacePanelFragment")
        try {
            // The bottom sheet is expected two levels up, as the grandparent fragment. If the cast
            // fails, the panel is not replaced and nothing is logged; only thrown exceptions are
            // logged.
            val packCardPreviewFragment = parentFragment?.parentFragment
            (packCardPreviewFragment as? COUIBottomSheetDialogFragment)?.replacePanelFragment(
                fragment
            )
        } catch (e: Exception) {
            Logger2.errorTagged(TAG, "replacePanelFragment failed", e)
        }
    }

    private fun jumpToAddDevice() {
        try {
            Logger2.debug(TAG, "click to home to add device.")
            val context = BaseApplication.context
            val intent = Intent(context, DeviceCardHomeActivity::class.java)
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ComponentUtils.handleControlCenterApp(context)
            ComponentUtils.startActivitySafe(context, intent)
        } catch (e: Exception) {
            Logger2.errorTagged(TAG, "click to add to add device.", e)
        }
    }

    fun initCardView(value: CardData?) {
        Logger2.debug(TAG, "initCardView")
        // When hosted by any other activity, the call returns early and neither cardInfo nor the
        // card view is updated.
        val activity = getActivity() as? DevicePackCardSettingActivity
        if (activity == null) {
            return
        }
        cardInfo = value
        quickCardView?.initCardView(activity, value)
    }

    /**
     * Applies the alpha to the view and then, depth-first, to every descendant.
     */
    private fun setAlphaRecursively(view: View, alpha: Float) {
        view.alpha = alpha

        // 如果是ViewGroup，递归遍历子View
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                setAlphaRecursively(child, alpha)
            }
        }
    }

    /**
     * Only the children and their subtrees are dimmed; the container's own alpha stays unchanged.
     */
    private fun setChildrenAlpha(viewGroup: ViewGroup, alpha: Float) {
        var i = 0
        val childSize = viewGroup.childCount
        while (i < childSize) {
            val childView = viewGroup.getChildAt(i)
            setAlphaRecursively(
                childView,
                alpha
            )
            i++
        }
    }

    private fun updateJumpMargin() {
        val context = requireContext()
        // The bottom margin is applied only in non-compact layouts; setMargins also sets the left,
        // top and right margins to zero.
        if (!DeviceLayoutUtils.isCompactLayout(context)) {
            jumpContainer.layoutParams
                ?.takeIf { it is ViewGroup.MarginLayoutParams }
                ?.let {
                    val lp = it as ViewGroup.MarginLayoutParams

                    val margin = resources.getDimensionPixelSize(DimenRes.jumpContainerMarginBottom)
                    lp.setMargins(0, 0, 0, margin)
                }
        }
    }

    fun updateJumpContainer(deviceNames: String?) {
        Logger2.debug(TAG, "updateJumpContainer")
        val showText: String
        val isEnabled = viewModel.getAllVisibleDevices().isNotEmpty()
        jumpContainer.isEnabled = isEnabled
        // With no visible devices the row is disabled, so it ignores taps, and its children drop
        // to 0.24 alpha; otherwise they return to full opacity.
        setChildrenAlpha(jumpContainer, if (isEnabled) 1.0f else 0.24f)
        // Selected names win when present. Otherwise the text is noDeviceTip when the row is
        // disabled and selectDeviceTip when devices exist but none are selected.
        showText = if (deviceNames.isNullOrEmpty()) {
            if (!isEnabled) {
                getString(StringRes.noDeviceTip)
            } else {
                getString(StringRes.selectDeviceTip)
            }
        } else {
            deviceNames
        }
        selectedNamesTv.text = showText
    }
}
