/*
 * Shows a preference list inside a bottom-sheet panel where the user picks the device a quick card
 * jumps to. onCreatePreferences inflates the list and wires the "jump_select_device" click, and
 * onActivityCreated then picks one of two observation flows based on whether the activity's widget
 * code maps to the new card host id. In both flows, observers on the view model's jumpEnable and
 * selectedCard LiveData rewrite the preference summary and refresh the shared deviceList. The
 * click handler reads deviceList to choose between opening a device-selection panel and launching
 * the add-device home screen.
 */
package com.oplus.mydevices.remotecards.quickcardsettings

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.preference.Preference
import androidx.recyclerview.widget.COUIPanelPreferenceLinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.panel.COUIBottomSheetDialogFragment
import com.coui.appcompat.panel.COUIPanelFragment
import com.coui.appcompat.preference.COUIPreference
import com.heytap.mydevices.common.BaseApplication
import com.oplus.cardwidget.util.getHostId
import com.oplus.mydevices.CardsApplication
import com.oplus.mydevices.deviceui.devicecard.DeviceCardHomeActivity
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.model.CardSpec
import app.core.BasePreferenceFragment
import app.core.CardStateChecker
import app.core.CardProcessSpImpl
import app.core.ComponentUtils
import app.core.Device
import app.core.Logger2
import app.core.StringRes
import app.core.StringResources
import app.core.ViewIds
import app.core.WidgetConstants

class QuickJumpablePreferenceFragment : BasePreferenceFragment() {

    /**
     * Set in onCreatePreferences; if the key is not found it stays null, and every summary update
     * becomes a no-op through the safe calls.
     */
    private var jumpSelectDevicePreference: COUIPreference? = null

    /**
     * Replaced on every observer callback and empty until the first one fires, so a click before
     * that takes the add-device path.
     */
    private var deviceList: List<Device> = listOf()

    /**
     * Passed to CardStateChecker.isStateSuppressed, which gates the new-host flow both here and in
     * the click handler.
     */
    private val cardDataManager: CardProcessSpImpl = CardProcessSpImpl(CardsApplication.context)

    companion object {
        private const val TAG = "QuickJumpablePreferenceFragment"
    }

    /**
     * Takes the measured height of the grandparent panel's draggable layout (null if that fragment
     * is not a COUIPanelFragment) and passes it to the selection panel so it opens at the same
     * size. Always returns true, so the click is consumed on every path.
     */
    private fun onJumpSelectDeviceClick(preference: Preference): Boolean {
        val targetHeight = (parentFragment?.parentFragment as? COUIPanelFragment)?.draggableLinearLayout?.measuredHeight
        Logger2.logger.infoWithTag(TAG, "jump select device click. $targetHeight")
        // For the new host with the state not suppressed, the device list is skipped entirely and
        // the user goes straight to adding a device.
        if (!CardStateChecker.isStateSuppressed(cardDataManager) &&
            (activity as? QuickCardSettingsActivity)?.getWidgetCode()?.getHostId() == WidgetConstants.newCardHostId()
        ) {
            // The add-device activity is started before this activity finishes.
            navigateToAddDevice()
            (activity as QuickCardSettingsActivity).finish()
            return true
        }

        // Uses the list cached by the most recent observer callback, not a fresh query.
        if (deviceList.isNotEmpty()) {
            replacePanelFragment(QuickSelectDevicePanelFragment.create(targetHeight))
        } else {
            navigateToAddDevice()
            (activity as QuickCardSettingsActivity).finish()
        }
        return true
    }

    /**
     * Walks up three fragment levels. The final cast is unchecked, so this fragment must sit in a
     * panel fragment owned by a COUIBottomSheetDialogFragment, or the call throws.
     */
    private fun replacePanelFragment(fragment: COUIPanelFragment) {
        Logger2.logger.infoWithTag(TAG, "replacePanelFragment")
        ((parentFragment?.parentFragment as? COUIPanelFragment)?.parentFragment as COUIBottomSheetDialogFragment).replacePanelFragment(fragment)
    }

    override fun onCreateRecyclerView(inflater: LayoutInflater, parent: ViewGroup, state: Bundle?): RecyclerView {
        return super.onCreateRecyclerView(inflater, parent, state).apply {
            // Replaces the default layout manager on the list that the base class created.
            layoutManager = COUIPanelPreferenceLinearLayoutManager(context)
        }
    }

    /**
     * Any exception from building or starting the intent is logged and swallowed, so callers still
     * go on to finish the activity.
     */
    fun navigateToAddDevice() {
        try {
            Logger2.logger.debugWithTag(TAG, "click to home to add device.")
            val context = BaseApplication.context
            // The application context is not an activity, which is why FLAG_ACTIVITY_NEW_TASK is
            // needed to start the home screen.
            val newIntent = Intent(context, DeviceCardHomeActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            ComponentUtils.handleControlCenterApp(context)
            ComponentUtils.startActivitySafe(context, newIntent)
        } catch (e: Exception) {
            Logger2.logger.errorWithTag(TAG, "click to add to add device.", e)
        }
    }

    /**
     * Older flow, used for every host except the new one; it must run after the view exists,
     * because viewLifecycleOwner is read here.
     */
    fun observeCardJumpState() {
        val viewModel = (activity as QuickCardSettingsActivity).getViewModel()
        Logger2.logger.infoWithTag(TAG, "on old ActivityCreated")
        viewModel.jumpEnable.observe(viewLifecycleOwner) { isChecked ->
            deviceList = viewModel.getAllVisibleDevices() ?: emptyList()
            jumpSelectDevicePreference?.isEnabled = isChecked == true
            if (isChecked) {
                val device = viewModel.selectedCard.value
                // A Bluetooth device with no card data gets the generic select prompt rather than
                // its name.
                val needReconnect = device?.deviceType == DeviceType.BTDEVICE && device.deviceCardData == null
                if (needReconnect) {
                    jumpSelectDevicePreference?.summary = getString(StringRes.selectDeviceSummary)
                } else {
                    jumpSelectDevicePreference?.summary = device?.deviceName
                        ?: getString(StringRes.selectDeviceSummary)
                }
            } else {
                jumpSelectDevicePreference?.summary = getString(StringRes.noJumpTargetSummary)
            }
        }
        viewModel.selectedCard.observe(viewLifecycleOwner) { device ->
            deviceList = viewModel.getAllVisibleDevices() ?: emptyList()
            Logger2.logger.infoWithTag(
                TAG,
                "old onActivityCreated device cardtype = ${
                    QuickCardSettingsViewModel.getDefaultCardSpec()
                }"
            )
            // A null device counts as needing reconnect. A Bluetooth device without card data
            // counts only when the default spec is not SMALL. For example, a BT device with null
            // data and a SMALL spec yields false, so its name is shown.
            val needReconnect = device?.let {
                when {
                    it.deviceType == DeviceType.BTDEVICE && it.deviceCardData == null
                        && QuickCardSettingsViewModel.getDefaultCardSpec() != CardSpec.SMALL -> true
                    else -> false
                }
            } ?: true
            when {
                needReconnect -> {
                    jumpSelectDevicePreference?.summary = getString(StringRes.selectDeviceSummary)
                }

                else -> {
                    // If the device or its name is null, the summary depends on the freshly
                    // queried visible devices: none gives noJumpTargetSummary, otherwise
                    // selectDeviceSummary.
                    jumpSelectDevicePreference?.summary = device?.deviceName
                        ?: if (viewModel.getAllVisibleDevices().isNullOrEmpty()) {
                            getString(StringRes.noJumpTargetSummary)
                        } else {
                            getString(StringRes.selectDeviceSummary)
                        }
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Cards of the new host use the new flow, all others the old one
        if ((activity as? QuickCardSettingsActivity)?.getWidgetCode()?.getHostId() == WidgetConstants.newCardHostId()) {
            // New-host flow: the summary falls back to defaultDeviceSummary rather than the old
            // flow's select or no-target texts.
            val viewModel = (activity as QuickCardSettingsActivity).getViewModel()
            Logger2.logger.infoWithTag(TAG, "on new ActivityCreated")
            viewModel.jumpEnable.observe(viewLifecycleOwner) {
                deviceList = viewModel.getAllVisibleDevices() ?: emptyList()
                val hasDeviceList = deviceList.isNotEmpty()
                val sortedDeviceList = if (hasDeviceList) {
                    // Null when there are no devices or when widgetCode has no value yet; both
                    // cases lead to the default summary below.
                    viewModel.widgetCode.value?.let { hostCode -> viewModel.sortDevices(deviceList, hostCode) }
                } else {
                    null
                }
                // While the state is not suppressed, the summary is the default text whatever the
                // jump toggle says.
                if (!CardStateChecker.isStateSuppressed(cardDataManager)) {
                    jumpSelectDevicePreference?.summary = getString(StringRes.defaultDeviceSummary)
                } else {
                    if (it) {
                        val device = viewModel.selectedCard.value
                        // When no card is selected, the first device of the sorted list is
                        // selected through the activity and its name is shown. A selected device
                        // with a null name yields a null summary.
                        jumpSelectDevicePreference?.summary = if (device != null) device.deviceName else if (sortedDeviceList != null) {
                            val card = sortedDeviceList.firstOrNull()
                            if (card != null) {
                                (activity as QuickCardSettingsActivity).selectCard(card)
                                card.deviceName ?: getString(StringRes.defaultDeviceSummary)
                            } else {
                                getString(StringRes.defaultDeviceSummary)
                            }
                        } else {
                            getString(StringRes.defaultDeviceSummary)
                        }
                    } else {
                        jumpSelectDevicePreference?.summary = getString(StringRes.defaultDeviceSummary)
                    }
                }
            }
            // Same summary rule as the jumpEnable observer above, but without checking the jump
            // toggle.
            viewModel.selectedCard.observe(viewLifecycleOwner) { device ->
                deviceList = viewModel.getAllVisibleDevices() ?: emptyList()
                val hasDeviceList = deviceList.isNotEmpty()
                val sortedDeviceList = if (hasDeviceList) {
                    viewModel.widgetCode.value?.let { hostCode -> viewModel.sortDevices(deviceList, hostCode) }
                } else {
                    null
                }
                Logger2.logger.infoWithTag(
                    TAG,
                    "new onActivityCreated device cardtype = ${
                        QuickCardSettingsViewModel.getDefaultCardSpec()
                    }"
                )
                jumpSelectDevicePreference?.summary = if (!CardStateChecker.isStateSuppressed(cardDataManager)) {
                    getString(StringRes.defaultDeviceSummary)
                } else {
                    if (device != null) device.deviceName else if (sortedDeviceList != null) {
                        val card = sortedDeviceList.firstOrNull()
                        if (card != null) {
                            (activity as QuickCardSettingsActivity).selectCard(card)
                            card.deviceName ?: getString(StringRes.defaultDeviceSummary)
                        } else {
                            getString(StringRes.defaultDeviceSummary)
                        }
                    } else {
                        getString(StringRes.defaultDeviceSummary)
                    }
                }
            }
        } else {
            observeCardJumpState()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        // The cast assumes the base class returns a ViewGroup root. The view with the
        // redundantView id is removed from it before listView is styled.
        val content = rootView as ViewGroup
        content.removeView(rootView.findViewById<View>(ViewIds.redundantView))
        listView.apply {
            clipToPadding = true
            setBackgroundColor(Color.TRANSPARENT)
        }
        return rootView
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The resource id is taken from StringResources.confirmText as given; the preference
        // lookup below depends on the inflated tree containing the jump_select_device key.
        setPreferencesFromResource(StringResources.confirmText, rootKey)
        jumpSelectDevicePreference = findPreference<COUIPreference>("jump_select_device")?.also {
            it.setOnPreferenceClickListener { p ->
                onJumpSelectDeviceClick(p)
            }
        }
    }
}
