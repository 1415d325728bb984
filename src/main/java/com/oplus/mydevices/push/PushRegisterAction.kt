/*
 * Sends a push id to the backend's unregister or register endpoint and turns the callback result
 * into a suspending return value. Each method initializes the SDK, posts a RegisterIdBean, and
 * suspends in suspendCancellableCoroutine until onSuccess or onError resumes it with a
 * BaseResponse<Boolean>. Success yields code 0 with true, and a callback error yields the mapped
 * code with false. An exception thrown while posting yields code 1 with the exception message. The
 * register path also clears the FlagHolder flag and passes the raw code to handleErrorCode when
 * the request fails.
 */
package com.oplus.mydevices.push

import app.core.FlagHolder
import app.core.Logger2
import app.core.RequestExecutor
import app.core.toErrorCode
import com.heytap.smarthome.iot.api.platform.inter.BaseIoTCallback
import com.oplus.mydevices.domain.entities.requestbean.RegisterIdBean
import com.oplus.mydevices.domain.entities.response.BaseResponse
import com.oplus.mydevices.smarthome.action.SmarthomeApi
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class PushRegisterAction(private val smartHomeApi: SmarthomeApi) : RequestExecutor {
    companion object {
        private const val TAG = "PushRegisterAction"
    }

    /**
     * Posts the id to the unregister endpoint. Cancellation is rethrown rather than converted, so
     * a cancelled caller stops instead of receiving an error response.
     */
    override suspend fun execute(pushId: String): Any {
        Logger2.debugWithTag(TAG, "unRegisterPushId")

        return try {
            // initSdk runs inside the suspend block, so it runs on every call before postRequest.
            // onStart and onComplete do nothing, so only onSuccess or onError resumes the
            // coroutine.
            suspendCancellableCoroutine<BaseResponse<Boolean>> { cont ->
                smartHomeApi.initSdk()
                smartHomeApi.ioTDeviceManagerApiNew.postRequest(
                    "/api/v1/notify/push/unregister",
                    RegisterIdBean(pushId),
                    object : BaseIoTCallback<String?> {
                        override fun onStart() {
                        }

                        override fun onSuccess(data: String?) {
                            Logger2.debugWithTag(TAG, "unRegisterPushId onSuccess")
                            // The isActive check stops a late callback, arriving after
                            // cancellation or an earlier resume, from resuming the continuation a
                            // second time, which would throw.
                            if (cont.isActive) {
                                cont.resume(BaseResponse(0, "", true))
                            }
                        }

                        override fun onError(code: Int, msg: String) {
                            Logger2.errorWithTag(TAG, "unRegisterPushId onError: code=$code, msg=$msg")
                            if (cont.isActive) {
                                // The server code goes through toErrorCode before it reaches the
                                // caller, while the log keeps the raw code.
                                cont.resume(
                                    BaseResponse(
                                        code.toErrorCode(),
                                        msg,
                                        false,
                                    )
                                )
                            }
                        }

                        override fun onComplete() {
                        }
                    }
                )
            }
        } catch (e: CancellationException) {
            // Without this rethrow, the Throwable branch below would swallow cancellation and hand
            // back a failure response.
            throw e
        } catch (e: Throwable) {
            BaseResponse(
                1,
                e.message ?: "error",
                false,
            )
        }
    }

    /**
     * Posts the id to the register endpoint. Here every Throwable, cancellation included, becomes
     * a response.
     */
    override suspend fun executeAsync(pushId: String): Any {
        Logger2.debugWithTag(TAG, "uploadRegisterId")

        return try {
            suspendCancellableCoroutine<BaseResponse<Boolean>> { cont ->
                smartHomeApi.initSdk()

                smartHomeApi.ioTDeviceManagerApiNew.postRequest(
                    "/api/v1/notify/push/register",
                    RegisterIdBean(pushId),
                    object : BaseIoTCallback<String?> {
                        override fun onStart() {
                        }

                        override fun onSuccess(data: String?) {
                            Logger2.infoWithTag(TAG, "uploadRegisterId onSuccess")
                            if (cont.isActive) {
                                cont.resume(BaseResponse(0, "", true))
                            }
                        }

                        override fun onError(code: Int, msg: String) {
                            Logger2.errorWithTag(TAG, "uploadRegisterId onError: code=$code, msg=$msg")
                            // A failed registration resets the shared flag before the caller is
                            // resumed, so FlagHolder readers already see false when the response
                            // arrives.
                            FlagHolder.INSTANCE.setFlag(false)
                            smartHomeApi.handleErrorCode(code)
                            if (cont.isActive) {
                                cont.resume(
                                    BaseResponse(
                                        code.toErrorCode(),
                                        msg,
                                        false,
                                    )
                                )
                            }
                        }

                        override fun onComplete() {
                        }
                    }
                )
            }
        } catch (e: Throwable) {
            // Code 1 with success false. A null exception message falls back to "error".
            BaseResponse(
                1,
                e.message ?: "error",
                false,
            )
        }
    }
}
