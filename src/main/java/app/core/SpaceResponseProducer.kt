package app.core

import com.oplus.mydevices.domain.entities.response.BaseResponse

/**
 * Builds the control center's device space (ClassicModeSpaceProducer for the classic mode).
 */
interface SpaceResponseProducer {

    /** The response for [visibleDevices]; [oldResponse] is the one given last time. */
    fun buildResponse(
        dataRequestType: Int,
        isNetworkConnected: Boolean,
        visibleDevices: List<Device>,
        oldResponse: BaseResponse<*>
    ): BaseResponse<*>
}
