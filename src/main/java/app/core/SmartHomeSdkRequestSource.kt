package app.core

import com.oplus.mydevices.domain.entities.requestbean.SmartHomeDeviceBean
import com.oplus.mydevices.domain.entities.requestbean.UnbindDeviceIdsBean
import com.oplus.mydevices.domain.entities.requestbean.UpdatePairedDeviceBean

/**
 * The smart home server requests for paired devices that the :cards process makes for the main
 * process (PairedDeviceAction); each reports start, error and success to the caller's lambdas.
 */
interface SmartHomeSdkRequestSource {
    fun unbindDevices(
        did: UnbindDeviceIdsBean,
        onStart: () -> Unit,
        onError: (code: Int, msg: String) -> Unit,
        onSuccess: () -> Unit
    )

    fun updateDevices(
        updateDeivceBean: UpdatePairedDeviceBean,
        onStart: () -> Unit,
        onError: (code: Int, msg: String) -> Unit,
        onSuccess: () -> Unit
    )

    fun bindDevice(
        did: SmartHomeDeviceBean,
        onStart: () -> Unit,
        onError: (code: Int, msg: String) -> Unit,
        onSuccess: (data: String?) -> Unit
    )

    fun getPairedDevices(
        page: Int,
        onStart: () -> Unit,
        onError: (code: Int, msg: String) -> Unit,
        onSuccess: (data: String?) -> Unit
    )
}
