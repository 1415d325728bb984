/*
 * Runs a bound Android service whose binder carries requests from other processes to processors
 * looked up in InterProcessorPool by method name. Each request runs on a background coroutine. The
 * processor's string result goes back through an IpcCallback binder that the caller put in extra
 * under "CALL_PROCESS_CALLBACK", wrapped in a Bundle under "CALL_PROCESS_RESPONSE". onCreate and
 * onDestroy create and release CoreProxyManager around the service's life. onStartCommand
 * registers the ptc callback on AirpodsManager when the start intent carries the accessory package
 * name.
 */
package com.heytap.mydevices.core.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import app.core.CoreServiceStub
import app.core.AppDispatchers
import app.core.Logger2
import app.core.IpcCallback
import com.heytap.mydevices.core.device.airpods.AirpodsManager
import com.oplus.mydevices.domain.entities.ipc.InterProcessorPool
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CoreService : Service() {

    companion object {
        private const val TAG = "CoreService"
    }

    /**
     * Each bind gets a new IpcInterfaces binder, and these binders share no state.
     */
    override fun onBind(intent: Intent?): IBinder {
        return IpcInterfaces().asBinder()
    }

    class IpcInterfaces : CoreServiceStub.Stub() {
        /**
         * Always returns an empty Bundle at once, so callers must read the real answer from their
         * callback.
         */
        override fun request(method: String?, params: String?, args: String?, extra: Bundle?): Bundle {
            // Read here on the incoming binder thread, because Binder.getCallingPid only reports
            // the caller during the transaction and would be wrong inside the coroutine.
            val callingPid = Binder.getCallingPid()
            CoroutineScope(AppDispatchers.background()).launch {
                try {
                    Logger2.logger.infoWithTag(TAG, "request,method: $method,params: $params，args: $args,extra:$extra,callPid: $callingPid")
                    val result: String?
                    val callback: IpcCallback? =
                        IpcCallback.Stub.asInterface(extra?.getBinder("CALL_PROCESS_CALLBACK"))
                    // A null method is looked up as the key "".
                    val processor = InterProcessorPool.get(method ?: "")
                    if (processor == null) {
                        Logger2.logger.warnWithTag(TAG, "request,mProcessor is null!")
                    }
                    // With no processor the result stays null, yet the caller still gets a reply
                    // with a null response.
                    result = processor?.process(params ?: "", args ?: "", extra, callingPid)

                    val reply = Bundle()
                    reply.putString("CALL_PROCESS_RESPONSE", result)

                    // Without a callback binder the result is dropped after processing.
                    if (callback == null) {
                        Logger2.logger.infoWithTag(TAG, "callback is null!")
                        return@launch
                    } else {
                        callback.onCallback(method, reply)
                    }
                } catch (e: Exception) {
                    // Any exception still answers the caller with a null response, and runCatching
                    // stops a failing callback, such as a dead binder, from escaping the
                    // coroutine.
                    Logger2.logger.errorWithTag(TAG, "process call error! " + e.message)
                    runCatching {
                        IpcCallback.Stub.asInterface(extra?.getBinder("CALL_PROCESS_CALLBACK"))
                            ?.onCallback(method, Bundle().apply { putString("CALL_PROCESS_RESPONSE", null) })
                    }
                }
            }
            return Bundle()
        }
    }


    override fun onCreate() {
        super.onCreate()
        CoreProxyManager.instance.create()
        Logger2.logger.infoWithTag(TAG, "onCreate.")

    }

    override fun onDestroy() {
        super.onDestroy()
        Logger2.logger.infoWithTag(TAG, "onDestroy.")
        CoreProxyManager.instance.release()
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger2.logger.debugWithTag(TAG, "onStartCommand")
        if (intent != null) {
            val packageName = intent?.getStringExtra("packageName")
            // Calling equals on the literal makes a null packageName simply not match.
            if("com.heytap.accessory".equals(packageName)){
                Logger2.logger.debugWithTag(TAG, " register ptc callback ！ ")
                AirpodsManager.getInstance()?.registerPtc()
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

}
