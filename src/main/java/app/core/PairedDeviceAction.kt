/*
 * Sends paired-device requests to the smart-home IoT device manager: bind, unbind, update and list
 * the local devices of a given type. Each public method first calls initSdk on the shared
 * SmarthomeApi, then sends a POST or GET to a fixed path. The request carries a callback object
 * that wraps the caller's three lambdas. Each callback logs every stage and forwards onStart and
 * onSuccess. On an error, it passes the code to the API's handleErrorCode before it calls the
 * caller's onError. onComplete only logs and calls nothing the caller supplied.
 */
package app.core

import com.oplus.mydevices.domain.entities.requestbean.SmartHomeDeviceBean
import com.oplus.mydevices.domain.entities.requestbean.UnbindDeviceIdsBean
import com.oplus.mydevices.domain.entities.requestbean.UpdatePairedDeviceBean
import com.oplus.mydevices.smarthome.action.SmarthomeApi
import com.heytap.smarthome.iot.api.platform.inter.BaseIoTCallback

class PairedDeviceAction(
    private val smarthomeApi: SmarthomeApi
) : SmartHomeSdkRequestSource  {

    override fun unbindDevices(
        unbindDeviceIdsBean: UnbindDeviceIdsBean,
        onStart: () -> Unit,
        onError: (code: Int, msg: String) -> Unit,
        onSuccess: () -> Unit
    ) {
        // Every method here calls initSdk before it reaches ioTDeviceManagerApiNew, so each
        // request stands on its own.
        smarthomeApi.initSdk()
        // The unbind result string is dropped, and the caller's onSuccess is called with no
        // arguments.
        smarthomeApi.ioTDeviceManagerApiNew.postRequest("/v1/c2s/device/unbind", unbindDeviceIdsBean, UnbindDevicesCallback(onStart, this, onError, onSuccess))
    }

    override fun updateDevices(
        updatePairedDeviceBean: UpdatePairedDeviceBean,
        onStart: () -> Unit,
        onError: (code: Int, msg: String) -> Unit,
        onSuccess: () -> Unit
    ) {
        smarthomeApi.initSdk()
        // Like unbind, update reports only success or failure, not the response body.
        smarthomeApi.ioTDeviceManagerApiNew.postRequest("/v1/c2s/localDevice/update", updatePairedDeviceBean, UpdateDevicesCallback(onStart, this, onError, onSuccess))

    }

    override fun bindDevice(
        smartHomeDeviceBean: SmartHomeDeviceBean,
        onStart: () -> Unit,
        onError: (code: Int, msg: String) -> Unit,
        onSuccess: (data: String?) -> Unit
    ) {
        smarthomeApi.initSdk()
        // Bind passes the response string, which may be null, to the caller's onSuccess.
        smarthomeApi.ioTDeviceManagerApiNew.postRequest("/v1/c2s/localDevice/bind", smartHomeDeviceBean, BindDeviceCallback(onStart, this, onError, onSuccess))
    }


    override fun getPairedDevices(
        deviceType: Int,
        onStart: () -> Unit,
        onError: (code: Int, msg: String) -> Unit,
        onSuccess: (data: String?) -> Unit
    ) {
        // The device type goes in as the "type" parameter of the GET request.
        val hashMap = HashMap<String, Any>().apply { put("type", deviceType) }

        smarthomeApi.initSdk()
        smarthomeApi.ioTDeviceManagerApiNew.getRequest(
            "/v1/c2s/access/device/local/list",
            hashMap,
            GetPairedDevicesCallback(onStart, this, onError, onSuccess)
        )
    }

    companion object {
        /**
         * Holds the owning action only so that onError can reach its SmarthomeApi.
         */
        class BindDeviceCallback(
            private val onStartCallback: () -> Unit,
            private val pairedDevice:   PairedDeviceAction,
            private val onErrorCallback: (code: Int, msg: String) -> Unit,
            private val onSuccessCallback: (data: String?) -> Unit
        ) : BaseIoTCallback<String> {
            override fun onComplete() {
                Logger2.logger.debugWithTag("PairedDeviceAction", "bindDevice onComplete")
            }

            override fun onError(code: Int, msg: String) {
                Logger2.logger.errorTagged("PairedDeviceAction", "bindDevice onError: code=$code, msg=$msg")
                // handleErrorCode runs before the caller's onError, so the API's own handling of
                // the code comes first.
                getSmarthomeApi(pairedDevice).handleErrorCode(code)
                onErrorCallback(code, msg)
            }

            override fun onStart() {
                // The caller's start lambda runs before the log line, in every callback class
                // here.
                onStartCallback()
                Logger2.logger.debugWithTag("PairedDeviceAction", "bindDevice onStart")
            }

            /**
             * result goes to the caller unchanged, including null.
             */
            override fun onSuccess(result: String?) {
                Logger2.logger.debugWithTag("PairedDeviceAction", "bindDevice onSuccess")
                onSuccessCallback(result)
            }
        }

        /**
         * Same flow as BindDeviceCallback, and the device list text goes to the caller as the raw
         * response string.
         */
        class GetPairedDevicesCallback(
            private val onStartCallback: () -> Unit,
            private val pairedDevice:   PairedDeviceAction,
            private val onErrorCallback: (code: Int, msg: String) -> Unit,
            private val onSuccessCallback: (data: String?) -> Unit
        ) : BaseIoTCallback<String> {
            override fun onComplete() {
                Logger2.logger.debugWithTag("PairedDeviceAction", "getPairedDevices onComplete")
            }

            override fun onError(code: Int, msg: String) {
                Logger2.logger.errorTagged("PairedDeviceAction", "getPairedDevices onError: code=$code, msg=$msg")
                // The error code reaches the shared API first and the caller second, as in every
                // callback here.
                getSmarthomeApi(pairedDevice).handleErrorCode(code)
                onErrorCallback(code, msg)
            }

            override fun onStart() {
                onStartCallback()
                Logger2.logger.debugWithTag("PairedDeviceAction", "getPairedDevices onStart")
            }

            override fun onSuccess(result: String?) {
                Logger2.logger.debugWithTag("PairedDeviceAction", "getPairedDevices onSuccess")
                onSuccessCallback(result)
            }
        }

        /**
         * Wraps a success lambda that takes no data, so onSuccess ignores result.
         */
        class UnbindDevicesCallback(
            private val onStartCallback: () -> Unit,
            private val pairedDevice:   PairedDeviceAction,
            private val onErrorCallback: (code: Int, msg: String) -> Unit,
            private val onSuccessCallback: () -> Unit
        ) : BaseIoTCallback<String> {
            override fun onComplete() {
                Logger2.logger.debugWithTag("PairedDeviceAction", "unbindDevices onComplete")
            }

            override fun onError(code: Int, msg: String) {
                Logger2.logger.errorTagged("PairedDeviceAction", "unbindDevices onError: code=$code, msg=$msg")
                getSmarthomeApi(pairedDevice).handleErrorCode(code)
                onErrorCallback(code, msg)
            }

            override fun onStart() {
                onStartCallback()
                Logger2.logger.debugWithTag("PairedDeviceAction", "unbindDevices onStart")
            }

            /**
             * result is ignored, and any success response counts as success.
             */
            override fun onSuccess(result: String?) {
                Logger2.logger.debugWithTag("PairedDeviceAction", "unbindDevices onSuccess")
                onSuccessCallback()
            }
        }

        /**
         * Same shape as UnbindDevicesCallback, for the update request.
         */
        class UpdateDevicesCallback(
            private val onStartCallback: () -> Unit,
            private val pairedDevice:   PairedDeviceAction,
            private val onErrorCallback: (code: Int, msg: String) -> Unit,
            private val onSuccessCallback: () -> Unit
        ) : BaseIoTCallback<String> {
            override fun onComplete() {
                Logger2.logger.debugWithTag("PairedDeviceAction", "updateDevices onComplete")
            }

            override fun onError(code: Int, msg: String) {
                Logger2.logger.errorTagged("PairedDeviceAction", "updateDevices onError: code=$code, msg=$msg")
                getSmarthomeApi(pairedDevice).handleErrorCode(code)
                onErrorCallback(code, msg)
            }

            override fun onStart() {
                onStartCallback()
                Logger2.logger.debugWithTag("PairedDeviceAction", "updateDevices onStart")
            }

            /**
             * result is ignored here as well.
             */
            override fun onSuccess(result: String?) {
                Logger2.logger.debugWithTag("PairedDeviceAction", "updateDevices onSuccess")
                onSuccessCallback()
            }
        }

        /**
         * Reads the private smarthomeApi of the given action from inside the companion, which the
         * nested callback classes use on error.
         */
        private fun getSmarthomeApi(tp: PairedDeviceAction) = tp.smarthomeApi
    }
}
