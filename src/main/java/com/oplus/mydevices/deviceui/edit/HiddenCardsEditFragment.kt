/*
 * Shows each device as an on/off switch in a preference category, where the user picks which
 * device cards are hidden. onCreatePreferences inflates the XML and caches the category, and
 * onViewCreated then observes the view model's device list. The first emission adds a switch per
 * device; later ones update, add or remove switches in place. Each switch is keyed by the device's
 * myDeviceId, which is how later emissions find it, and toggling it sends the new state to the
 * view model rather than storing it locally.
 */
package com.oplus.mydevices.deviceui.edit

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import app.core.CarStatusParser
import app.core.Device
import app.core.DevicePlaceholderIconProvider
import app.core.Dimens
import app.core.Logger2
import app.core.Strings
import app.core.UriBitmapUtils
import app.core.Xmls
import com.coui.appcompat.preference.COUIPreferenceCategory
import com.coui.appcompat.preference.COUISwitchPreference
import com.heytap.mydevices.statistics.case_.DeviceMainPageEvent
import com.oplus.mydevices.deviceui.devicecard.view.preference.BaseFlexiblePreferenceWithAppbarFragment
import com.oplus.mydevices.domain.entities.model.CardHost
import com.oplus.mydevices.domain.entities.model.CardSpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.viewModel

class HiddenCardsEditFragment : BaseFlexiblePreferenceWithAppbarFragment() {
    override fun getTitle(): String {
        return getString(Strings.hidden_cards_edit_title)
    }

    private val viewModel: HiddenCardsEditViewModel by viewModel()
    private var preferenceCategory: COUIPreferenceCategory? = null

    private var devices: List<Device> = emptyList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger2.debug(TAG, "onViewCreated: ")
        listView.isVerticalScrollBarEnabled = false
        listView.itemAnimator = null
        viewModel.getDevices().observe(viewLifecycleOwner) { v: List<Device> ->
            if (devices.isEmpty()) {
                v.forEach {
                    addDevicePreference(it)
                }
            } else {
                // Later emissions are reconciled rather than rebuilt: devices still present get
                // title, summary and checked state refreshed, new devices get switches, and each
                // id returned by mergeDeviceIds is removed by key.
                val (existingDevices, newDevices) = viewModel.splitNewDevices(devices, v)
                val removeDevices = viewModel.mergeDeviceIds(devices, v)
                existingDevices.forEach {
                    preferenceCategory?.findPreference<COUISwitchPreference>(it.myDeviceId)?.let { switch ->
                        switch.title = it.deviceName
                        switch.summary = CarStatusParser.getSummary(it, requireContext())
                        switch.isChecked = viewModel.isCardHidden(it.myDeviceId)
                    }
                }
                newDevices.forEach {
                    addDevicePreference(it)
                }
                removeDevices.forEach {
                    preferenceCategory?.removePreferenceRecursively(it)
                }
            }
            // Saved only after reconciliation, because the next emission is compared against this
            // list.
            devices = v
            refreshDisplay()
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(Xmls.hidden_cards_edit_preferences)
        preferenceCategory = findPreference<COUIPreferenceCategory>(KEY_DEVICE_ITEMS)
    }

    private fun addDevicePreference(device: Device) {
        val preference = COUISwitchPreference(
            context
        )
        // Returning false rejects the preference's own change; the listener sets isChecked itself
        // and passes the value to the view model. A value that is not a Boolean is treated as
        // false.
        preference.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
            Logger2.info(TAG, "newValue: $newValue")
            val booleanValue = newValue as? Boolean ?: false
            preference.isChecked = booleanValue
            this.viewModel.updateShowState(listOf(device), booleanValue)
            false
        }
        // The key is the device id, so findPreference and removePreferenceRecursively in
        // onViewCreated can locate this switch.
        preference.key = device.myDeviceId
        preference.title = device.deviceName
        // Nothing is written to SharedPreferences; the starting state comes from isCardHidden.
        preference.isPersistent = false
        preference.isIconSpaceReserved = true
        preference.setDefaultValue(viewModel.isCardHidden(device.myDeviceId))
        preference.isEnabled = true
        preference.summary = CarStatusParser.getSummary(device, requireContext())
        preferenceCategory?.addPreference(preference)
        // Load the device icon in the background, then apply it on the main thread
        lifecycleScope.launch(Dispatchers.IO) {
            val iconSize = resources.getDimensionPixelSize(Dimens.device_icon_size)
            val defaultIcon = DevicePlaceholderIconProvider.INSTANCE.getDefaultIconResId(device.deviceType, device.secondaryType)
            val iconUri = device.devicePictureUrl
            // If the fragment has no context, the coroutine returns without setting an icon or
            // reporting anything.
            val iconDrawable = context?.let {
                UriBitmapUtils.toFixedSizeDrawable(iconUri, it, iconSize, iconSize, defaultIcon)
            } ?: return@launch
            // The icon is applied on the main thread, since preference views are UI objects.
            withContext(Dispatchers.Main) {
                preference.setIcon(iconDrawable)
            }
            // An empty picture URL is reported as a device icon error, tagged with the small card
            // spec and the device-center host, with a count of 1.
            if (iconUri.isEmpty()) {
                DeviceMainPageEvent.deviceIconError(
                    device.deviceType.toString(),
                    CardSpec.SMALL.spec.toString(),
                    CardHost.DEVICE_CENTER.host.toString(),
                    1
                )
            }
        }
    }

    companion object {
        private const val TAG = "HiddenCardsEditFragment"
        /**
         * Must match the category's key in hidden_cards_edit_preferences; otherwise
         * preferenceCategory stays null and every add, update and removal is skipped.
         */
        private const val KEY_DEVICE_ITEMS = "key_device_items"
    }
}
