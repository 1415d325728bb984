/*
 * Turns the visible devices of a non-classic space into a panel response. Hidden ids are dropped,
 * the remaining devices are ordered with available ones first, and each becomes a PanelDevice
 * whose extras, state and click events come from the injected producers. Any exception on the way
 * yields an empty device list under code 30001 instead.
 */
package app.core

import app.core.Logger2.Companion.forest
import com.heytap.mydevices.core.controlcenter.producer.devicestatus.DeviceStatusFactory
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.plugin.DeviceItemType
import com.oplus.mydevices.domain.entities.plugin.DeviceSpaceInfo
import com.oplus.mydevices.domain.entities.plugin.PanelDevice
import com.oplus.mydevices.domain.entities.response.BaseResponse

/**
 * The panel response of every space other than the classic one (DeviceSpaceFactory.getSpace):
 * each visible device that is not hidden, available devices first, as one card apiece under the
 * space type 2.
 */
class SecondarySpaceProducer(
    private val settingsUsecase: DeviceVisibilityManager,
    private val extraMapProducer: ExtraMapProducer,
    private val panelDeviceStateProducer: PanelDeviceStateProducer,
    private val clickEventProducer: ClickEventProducer
) : SpaceResponseProducer {
    override fun buildResponse(
        dataRequestType: Int,
        isNetworkConnected: Boolean,
        visibleDevices: List<Device>,
        oldResponse: BaseResponse<*>
    ): BaseResponse<*> {
        return runCatching {
            // The hide ids are read again on every call, so a change to the hidden set shows on
            // the next build.
            val devices = visibleDevices.filterHidden(settingsUsecase.getHideIds())
            val available = devices.filter {
                // For a Device that is not a DeviceInfo this cast throws, and runCatching turns
                // that into the fallback response.
                DeviceStatusChecks.isDeviceAvailable(it as DeviceInfo, isNetworkConnected)
            }
            // Both groups keep their input order. For example, A, B, C with only C available gives
            // C, A, B. Subtracting the set removes every device equal to an available one, so none
            // appears twice.
            val panelDevices = (available + (devices - available.toSet())).map {
                it.toPanelDevice(isNetworkConnected)
            }
            forest.debugWithTag(TAG, "buildResponse: panelDevices=$panelDevices")
            BaseResponse(SUCCESS, "success", DeviceSpaceInfo(SPACE_TYPE, panelDevices))
        }.onFailure {
            // Only the message is logged; getOrDefault then returns the fallback.
            forest.errorTagged(TAG, "buildResponse error:${it.message}")
        }.getOrDefault(
            BaseResponse(GO_TO_DEVICE_HOME_ACTIVITY, "go to device home activity", DeviceSpaceInfo(SPACE_TYPE, emptyList()))
        )
    }

    private fun Device.toPanelDevice(isNetworkConnected: Boolean): PanelDevice {
        // The same cast as in buildResponse; with lets the fields below be read by name.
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

    companion object {
        private const val TAG = "SecondarySpaceProducer"

        private const val SUCCESS = 0

        private const val GO_TO_DEVICE_HOME_ACTIVITY = 30001

        /**
         * Used by both the success and the fallback response.
         */
        private const val SPACE_TYPE = 2
    }
}
