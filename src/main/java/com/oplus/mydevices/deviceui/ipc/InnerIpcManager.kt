/*
 * Routes the UI process's IPC requests to a remote core service and turns each callback-based
 * remote reply into a suspend result. create() registers this process with the remote side on
 * ioDispatcher, and remoteRequest() then attaches a callback binder to the request bundle and
 * suspends until that callback delivers a Bundle. The callbacks list is shared by reference with
 * the registration stub, so release() clearing it is seen there too. Failures and a missing
 * service resolve to the shared extras Bundle instead of throwing.
 */
package com.oplus.mydevices.deviceui.ipc

import android.app.Application
import android.os.Bundle
import app.core.CoreServiceStub
import app.core.IpcCallback
import app.core.Logger2
import app.core.ServiceConnector
import app.core.UiIpcManager
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * UI 侧 ipc调用管理者，所有ipc调用可以通过该类发起
 *
 * @property ioDispatcher 调用下沉的线程
 */
class InnerIpcManager(
    private val serviceConnManager: ServiceConnector,
    private val ioDispatcher: CoroutineDispatcher,
) : UiIpcManager {
    /**
     * Thread-safe list, so it can be cleared by release() while a binder thread reads it; the same
     * instance is handed to the registration stub, not a copy.
     */
    private val callbacks: MutableList<Any> = CopyOnWriteArrayList()
    /**
     * Single shared Bundle used as the empty result whenever the service is missing, is of the
     * wrong type, or the request throws.
     */
    val extras = Bundle()


    /**
     * 入口，在应用启动的时候调用，向远端注册之后才能继续请求remote服务
     */
    override fun create() {
        Logger2.logger.debug(tag, "create()")
        // Runs in a fresh scope not tied to any lifecycle, so create() returns before registration
        // has been sent.
        CoroutineScope(ioDispatcher).launch {
            val extra = getCreateExtra()
             //启动的时候注册到远端上
            remoteRequest("cached_cards_manage", "registerObserver", "", extra)
        }
    }

    /**
     * The bundle already carries KEY_CALLBACK, so getRequestExtra passes it through unchanged and
     * no default callback is installed for this request.
     */
    private fun getCreateExtra(): Bundle = Bundle().apply {
        val callbackStub = CallbackStub {
            "" //启动的时候不关注返回的具体卡片和消息
        }
        callbackStub.callbacks = callbacks
        this.putBinder(KEY_CALLBACK, callbackStub.asBinder())
        this.putString(KEY_PROCESS_NAME, Application.getProcessName())
    }

    /**
     * 释放：清空所有已经添加的callback监听
     *
     */
    override fun release() {
        Logger2.logger.debug(tag, "release()")
        callbacks.clear()
    }

    /**
     * 请求App的接口
     *
     * @param method  远端的method
     * @param caller  调用的方法
     * @param action  动作
     * @param extra  额外参数
     * @return 远端通过默认callback返回的bundle；服务不可用或出错时返回空bundle
     * 若extra已自带callback，调用remoteRequest所在的协程会一直处于suspend状态
     */
    override suspend fun remoteRequest(method: String?, caller: String?, action: String?, extra: Bundle?): Any? {
        // Without a connected service, callers get the shared extras at once instead of
        // suspending.
        val interfaces = serviceConnManager.getService() ?: return extras
        if (interfaces !is CoreServiceStub)
		    return extras

        return suspendCancellableCoroutine<Bundle> {
            try {
                // 获取默认包含callback的bundle
                val bundle = getRequestExtra(extra) { result ->
                    if (it.isActive) {
                        // The isActive check avoids resuming after cancellation, or a second time
                        // if the remote calls back more than once; a second resume would throw.
                        it.resume(result)
                    }
                }
                if ((bundle != extra) && (bundle is Bundle?) && (bundle == extras)) {
                    it.resume(extras)
                }
                Logger2.logger.d(tag, "remoteRequest interfaces =  $interfaces method = $method")

                // The reply is not the return value of request(); it arrives later through the
                // callback binder inside bundle, which then resumes the coroutine.
                interfaces.request(method, caller, action, bundle)

            } catch (e: Throwable) {
                // Catches anything thrown while building the bundle or making the binder call, and
                // resolves the caller with extras.
                Logger2.logger.errorTagged(tag, "remote request error!", e)
                // error时直接返回空数据
                if (it.isActive) {
                    it.resume(extras)
                }
            }
        }
    }

    /**
     * 如果bundle已经设置了callback，则直接使用设置的callback。
     * 若非，则设置一个把结果交给callable的默认callback
     *
     * @param bundle 现有bundle
     * @param callable 若无原始callback则由默认callback调用
     * @return 带有callback的bundle
     */
    fun getRequestExtra(bundle: Bundle?, callable: (Bundle) -> Unit): Bundle? {
        //如果bundle已经设置了callback，则直接返回
        if (bundle != null && bundle.getBinder(KEY_CALLBACK) != null) {
            // A caller-supplied callback takes priority, so callable is never wired in and the
            // remote reply goes only to that callback.
            return bundle
        }
        //若非，则设置一个默认callback
        val defaultCallback: IpcCallback.Stub = CallbackStub { result: Bundle ->
            callable(result)
            return@CallbackStub "ok"
        }

        // A non-null bundle is changed in place, so the caller's own Bundle gains the KEY_CALLBACK
        // entry.
        val returnBundle = bundle ?: Bundle()
        returnBundle.putBinder(KEY_CALLBACK, defaultCallback.asBinder())
        return returnBundle
    }

    /**
     * Callback stub
     *
     * 给远端的回调
     *
     * @property result 收到数据时调用
     */
    private class CallbackStub(private val result: (Bundle) -> String) : IpcCallback.Stub() {
        /**
         * Assigned only for the registration stub; stubs made in getRequestExtra keep the empty
         * default.
         */
        var callbacks: List<Any> = emptyList()

        /**
         * When method or extra is null, result is not invoked, so a coroutine waiting on the default
         * callback is not resumed by this call.
         */
        override fun onCallback(method: String?, extra: Bundle?): String {
            return if (method == null || extra == null) {
                "data_null"
            } else {
                // The String returned by result is discarded; the remote always receives "ok" once
                // data has been delivered.
                result(extra)
                "ok"
            }
        }
    }

    companion object {
        private const val tag = "InnerIpcManager"
        /**
         * Bundle key under which the callback binder travels; its presence decides whether
         * getRequestExtra adds a default callback.
         */
        private const val KEY_CALLBACK = "CALL_PROCESS_CALLBACK"
        private const val KEY_PROCESS_NAME = "CALL_PROCESS_NAME"
    }
}
