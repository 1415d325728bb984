/*
 * Shows one preference row that opens the device-selection panel, with a summary that reflects the
 * shared view model's state. The fragment sits two levels below a COUIPanelFragment, which sits
 * inside a COUIBottomSheetDialogFragment. A click swaps that panel for a SelectDevicePanelFragment
 * sized to the current panel height. In onActivityCreated, observers of jumpEnable and
 * selectedDevice both rewrite the summary, so whichever emits last decides the text shown.
 */
package com.oplus.mydevices.remotecards.settings

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.preference.Preference
import androidx.recyclerview.widget.COUIPanelPreferenceLinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.panel.COUIBottomSheetDialogFragment
import com.coui.appcompat.panel.COUIPanelFragment
import com.coui.appcompat.preference.COUIPreference
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.model.CardSpec
import app.core.Logger2
import app.core.Device
import app.core.BasePreferenceFragment

/**
 * 一级的设备可跳转标志
 */
class JumpablePreferenceFragment : BasePreferenceFragment() {
    private var jumpPreference: COUIPreference? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings_jumpable_preferences, rootKey)
        jumpPreference = findPreference(JUMP_SELECT_DEVICE)
        jumpPreference?.let {
            it.onPreferenceClickListener = Preference.OnPreferenceClickListener { preference ->
                onJumpPreferenceClick(preference)
            }
        }
    }

    private fun onJumpPreferenceClick(it: Preference): Boolean {
        val hostFragment = parentFragment?.parentFragment
        // This is null when the grandparent is not a COUIPanelFragment or has no measured layout.
        // The null is passed through to the new panel as-is.
        val maxHeight = (hostFragment as? COUIPanelFragment)?.draggableLinearLayout?.measuredHeight
        Logger2.i(TAG, "jump select device click. $maxHeight")
        replacePanelFragment(SelectDevicePanelFragment.newInstance(maxHeight))
        return true
    }
    /**
     * The great-grandparent must be a COUIBottomSheetDialogFragment. The non-safe cast throws if
     * it is not, including when an ancestor is missing.
     */
    private fun replacePanelFragment(fragment: COUIPanelFragment) {
        Logger2.i(TAG, "replacePanelFragment")
        ((parentFragment?.parentFragment as? COUIPanelFragment)?.parentFragment as COUIBottomSheetDialogFragment).replacePanelFragment(fragment)
    }

    override fun onCreateRecyclerView(
        inflater: LayoutInflater,
        parent: ViewGroup,
        savedInstanceState: Bundle?
    ): RecyclerView {
        return super.onCreateRecyclerView(inflater, parent, savedInstanceState).also {
            it.layoutManager = COUIPanelPreferenceLinearLayoutManager(
                it.context
            )
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The preference container view is removed from the inflated root, and the list is drawn
        // with a transparent background so the panel shows through.
        return super.onCreateView(inflater, container, savedInstanceState).apply {
            (this as ViewGroup).removeView(findViewById(R.id.preference_fragment_container))
            (with(listView) {
                clipToPadding = true
                setBackgroundColor(Color.TRANSPARENT)
            })
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val viewModel = (activity as CardSettingsActivity).viewModel
        Logger2.i(TAG , "onActivityCreated")
        viewModel.run {
            jumpEnable.observe(viewLifecycleOwner, Observer<Boolean?> {
                // The comparison `true == it` makes a null value disable the row. The `!!` on the
                // next line still throws on null.
                jumpPreference?.isEnabled = true == it
                if (it!!) {
                    val device = viewModel.selectedDevice.value
                    // Unlike the selectedDevice observer, this check ignores the card spec. A null
                    // device counts as supported here, but its summary still falls back to the
                    // unsupported text.
                    val unsupportBtDevice =
                        device?.let { it.deviceType == DeviceType.BTDEVICE && it.deviceCardData == null }
                            ?: false
                    jumpPreference?.let {
                        it.summary = (if (unsupportBtDevice)
                            getString(R.string.card_settings_unsupported_device)
                        else
                            device?.let { device.deviceName }
                                ?: getString(R.string.card_settings_unsupported_device))
                    }
                } else {
                    // With jumping disabled, the row always reads "unselected", whatever device is
                    // held.
                    jumpPreference?.let { it.summary = getString(R.string.card_settings_unselected) }
                }
            }
            )

            selectedDevice.observe(viewLifecycleOwner, Observer<Device?> {
                Logger2.i(TAG , "onActivityCreated device cardtype = ${CardSettingsViewModel.getCurrentCardSpec()}")
                // A null device yields true, so the summary shows the unsupported text. The
                // Bluetooth case counts as unsupported only when the current spec is not SMALL.
                val unsupportedDevice =
                    it?.let { it.deviceType == DeviceType.BTDEVICE && it.deviceCardData == null && CardSettingsViewModel.getCurrentCardSpec() != CardSpec.SMALL }
                        ?: true
                jumpPreference?.apply {
                    // The device-name branch runs only for a non-null device. If that device's
                    // name is null, the text becomes "unsupported" when any devices are listed and
                    // "unselected" otherwise.
                    summary = (if (unsupportedDevice)
                        getString(R.string.card_settings_unsupported_device)
                    else
                        it?.let { it.deviceName }
                            ?: if (!viewModel.devices.value.isNullOrEmpty())
                                getString(R.string.card_settings_unsupported_device)
                            else getString(R.string.card_settings_unselected))
                }
            })

        }
    }

    companion object {
        const val JUMP_SELECT_DEVICE = "jump_select_device"
        private const val TAG = "JumpablePreferenceFragment"
    }
}
