/*
 * Builds the device-panel response from the visible devices. buildResponse first handles an empty
 * list with one of two redirect codes, then picks an ordering through getPanelDevices. Type 2
 * (stable) keeps the devices already shown in the old response. Any other type sorts newest first,
 * filters hidden ids, and groups available, then ready, then remaining devices. toPanelDevices
 * turns the result into PanelDevice items, capping at ten and appending a packer summary item, and
 * any exception while building falls back to the go-to-device-home response.
 */
package app.core

import android.content.Context
import app.core.Logger2.Companion.forest
import com.heytap.mydevices.common.utils.DevicePropUtils
import com.heytap.mydevices.core.controlcenter.producer.devicestatus.DeviceStatusFactory
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.plugin.DeviceItemType
import com.oplus.mydevices.domain.entities.plugin.DeviceSpaceInfo
import com.oplus.mydevices.domain.entities.plugin.DeviceStatus
import com.oplus.mydevices.domain.entities.plugin.PanelDevice
import com.oplus.mydevices.domain.entities.response.BaseResponse

internal class ClassicModeSpaceProducer(
    private val context: Context,
    private val settingsUsecase: DeviceVisibilityManager,
    private val panelDeviceStateProducer: PanelDeviceStateProducer,
    private val extraMapProducer: ExtraMapProducer,
    private val clickEventProducer: ClickEventProducer
) : SpaceResponseProducer {
    override fun buildResponse(
        dataRequestType: Int,
        isNetworkConnected: Boolean,
        visibleDevices: List<Device>,
        oldResponse: BaseResponse<*>
    ): BaseResponse<*> {
        // With nothing visible the device list is empty either way, and only the code differs:
        // 30000 when the device supports synergy, otherwise 30001.
        if (visibleDevices.isEmpty()) {
            return if (DevicePropUtils.isSupportSynergy(context)) {
                BaseResponse(
                    RESPONSE_SUCCESS_CODE_WHEN_PANEL_DEVICE_LIST_EMPTY_BUT_SYNERGY_ON,
                    "add device",
                    DeviceSpaceInfo(1, emptyList())
                )
            } else {
                BaseResponse(
                    GO_TO_DEVICE_HOME_ACTIVITY,
                    "go to device home activity",
                    DeviceSpaceInfo(1, emptyList())
                )
            }
        }
        // Failures in this block, such as a cast of a Device that is not a DeviceInfo, are logged
        // and replaced by the 30001 response built below.
        return runCatching {
            // Null data gives an empty old list, which makes a stable request fall back to the
            // init ordering.
            val oldPanelDevices: List<PanelDevice> =
                (oldResponse.data as DeviceSpaceInfo?)?.panelDevices ?: emptyList()
            val panelDevices =
                getPanelDevices(
                    dataRequestType,
                    visibleDevices,
                    oldPanelDevices,
                    isNetworkConnected
                )
            forest.debugWithTag(TAG, "buildResponse: panelDevices=$panelDevices")
            BaseResponse(SUCCESS, "success", DeviceSpaceInfo(1, panelDevices))
        }.onFailure {
            forest.errorTagged(TAG, "buildResponse error:${it.message}")
        }.getOrDefault(
            BaseResponse(
                GO_TO_DEVICE_HOME_ACTIVITY,
                "go to device home activity",
                DeviceSpaceInfo(1, emptyList())
            )
        )
    }

    /**
     * The status text is the plural string filled with pairedDeviceSize, which is the full count
     * of the list being converted, not the number left out.
     */
    private fun buildPackerDevice(pairedDeviceSize: Int) =
        PanelDevice(
            "packer",
            deviceType = DeviceType.Empty,
            secondaryDeviceType = 1,
            batteryList = emptyList(),
            extraMap = emptyMap(),
            name = context.resources.getString(StringRes.packer_device_name),
            deviceStatus = DeviceStatus(
                context.resources.getQuantityString(
                    PluralRes.paired_device_count,
                    pairedDeviceSize,
                    pairedDeviceSize
                )
            ),
            iconUri = "",
            deviceState = 1,
            clickEvents = clickEventProducer.getItems(),
            deviceItemType = DeviceItemType.PACKER
        )

    private fun getPanelDevices(
        dataRequestType: Int,
        devices: List<Device>,
        oldDevices: List<PanelDevice>,
        isNetworkConnected: Boolean
    ): List<PanelDevice> {
        forest.debugWithTag(TAG, "getPanelDevices: device size=${devices.size}")
        // Only type 2 reuses the previous list, and every other value rebuilds the order from
        // scratch.
        return when (dataRequestType) {
            PANEL_DATA_REQUEST_TYPE_STABLE -> {
                getStablePanelDevices(devices, oldDevices, isNetworkConnected)
            }

            else -> {
                getInitPanelDevices(devices, isNetworkConnected)
            }
        }
    }

    private fun getInitPanelDevices(
        devices: List<Device>,
        isNetworkConnected: Boolean
    ): List<PanelDevice> {
        forest.debugWithTag(
            TAG,
            "getInitPaneDeviceList devices = $devices, isNetworkConnected = $isNetworkConnected"
        )
        // Sorted newest first by create time before filtering with the hidden ids, so each group
        // built below keeps that order.
        val curDevices = devices
            .sortedWith(DeviceCreateTimeComparator())
            .filterHidden(settingsUsecase.getHideIds())
        val connected = curDevices.filter {
            DeviceStatusChecks.isDeviceAvailable(it as DeviceInfo, isNetworkConnected)
        }
        val pairedReady = curDevices.filter {
            DeviceStatusChecks.isDeviceReady(it as DeviceInfo, isNetworkConnected)
        }
        // Set subtraction removes every device already placed, leaving those that are neither
        // available nor ready. Example: newest-first A (available), B (neither), C (ready) comes
        // out as A, C, B.
        val others = (curDevices - connected.toSet() - pairedReady.toSet())
        val targetDevices = (connected + pairedReady + others)
        return targetDevices.toPanelDevices(isNetworkConnected)
    }

    private fun getStablePanelDevices(
        devices: List<Device>,
        oldDevices: List<PanelDevice>,
        isNetworkConnected: Boolean
    ): List<PanelDevice> {
        forest.debugWithTag(TAG, "getStablePaneDeviceList")
        // Without an earlier list there is nothing to keep stable, so this uses the init ordering.
        return if (oldDevices.isEmpty()) {
            getInitPanelDevices(devices, isNetworkConnected)
        } else {
            // A stable refresh is driven by the ids already on the panel rather than by the
            // sorting and grouping used for init.
            devices.filterByIds(oldDevices.map { it.deviceId })
                .toPanelDevices(isNetworkConnected)
        }
    }

    private fun List<Device>.toPanelDevices(
        isNetworkConnected: Boolean
    ): List<PanelDevice> {
        // More than ten devices yields the first ten plus a packer item, so 13 devices give 11
        // items with the packer showing 13. Ten or fewer are all converted with no packer.
        return if (size > MAX_PAIRED_DEVICE_SIZE) {
            take(MAX_PAIRED_DEVICE_SIZE).map {
                it.toPanelDevice(isNetworkConnected)
            }.toMutableList().apply {
                // The label is needed because inside apply, size would be the mutable list's own
                // size, 10, not the receiver list's size.
                add(buildPackerDevice(this@toPanelDevices.size))
            }
        } else {
            map {
                it.toPanelDevice(isNetworkConnected)
            }
        }
    }

    private fun Device.toPanelDevice(
        isNetworkConnected: Boolean
    ): PanelDevice {
        // The cast throws for a Device that is not a DeviceInfo, and buildResponse's runCatching
        // catches it. Status, state, extras and click events come from the injected producers, and
        // coordinationType is null when deviceStatusData is null.
        return with(this as DeviceInfo) {
            PanelDevice(
                deviceId = myDeviceId,
                deviceType = deviceType,
                secondaryDeviceType = secondaryType,
                extraMap = extraMapProducer.buildExtraMap(this),
                batteryList = batteryList,
                name = deviceName,
                deviceStatus = DeviceStatusFactory.getDeviceStatus(this, isNetworkConnected),
                iconUri = devicePictureUrl,
                deviceState = panelDeviceStateProducer.getPanelDeviceState(this, isNetworkConnected),
                clickEvents = clickEventProducer.getClickEvents(this),
                deviceItemType = DeviceItemType.SINGLE,
                connectState = deviceConnectState,
                coordinationType = deviceStatusData?.synergyCoordinationType
            )
        }
    }

    private class DeviceCreateTimeComparator : Comparator<Device> {
        override fun compare(o1: Device, o2: Device): Int {
            // The arguments are swapped so that larger create times sort first.
            return compareValues(o2.deviceCreateTime, o1.deviceCreateTime)
        }
    }

    companion object {
        private const val TAG = "ClassicModeSpaceProducer"

        private const val SUCCESS = 0

        private const val RESPONSE_SUCCESS_CODE_WHEN_PANEL_DEVICE_LIST_EMPTY_BUT_SYNERGY_ON = 30000

        /**
         * Used both for an empty list without synergy and as the error fallback.
         */
        private const val GO_TO_DEVICE_HOME_ACTIVITY = 30001

        private const val PANEL_DATA_REQUEST_TYPE_STABLE = 2

        private const val MAX_PAIRED_DEVICE_SIZE = 10
    }
}
