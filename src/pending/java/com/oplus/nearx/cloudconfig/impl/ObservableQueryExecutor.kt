/*
 * Turns configuration state changes into emissions of a query stream. query registers this object
 * on the config trace and returns the observable, which maps each emission to queryInternal on the
 * IO scheduler. A null result is reported as an error. onConfigStateChanged, reached through
 * invoke, decides whether to emit, and disposing the observable unregisters the listener.
 */
package com.oplus.nearx.cloudconfig.impl

import app.core.ConfigTrace
import app.core.ErrorHandler
import app.core.ObservableQuery
import app.core.QueryParams2
import app.core.Subscriber
import app.core.ValueResolver
import app.core.endsWithOne
import app.core.isInformationalCode
import app.core.isSuccessCode
import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.observable.Observable
import com.oplus.nearx.cloudconfig.observable.Scheduler
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 响应式查询实现
 */
internal class ObservableQueryExecutor(val cloudConfig: CloudConfigCtrl, configCode: String) : ObservableQuery(cloudConfig, configCode), (Int) -> Unit, ErrorHandler {

    /**
     * Set after the first emission; afterwards only informational or unchanged states emit again.
     */
    private val eventFired = AtomicBoolean(false)

    private val configTrace: ConfigTrace = cloudConfig.getConfigTrace(configCode)

    override fun query(queryParams: QueryParams2, adapter: ValueResolver): Any? {
        configTrace.register(this)
        return observable.observeOn(Scheduler.ioScheduler)
            .map {
                // A query with no match dispatches an error on the stream and maps to null.
                queryInternal(queryParams, adapter) ?: run {
                    onError(IllegalStateException("未匹配到符合条件的数据"))
                    null
                }
            }

    }

    /**
     * 配置状态变化的订阅者
     */
    fun onConfigStateChanged(state: Int) {
        when {
            // Informational or unchanged states always emit; any other state can emit at most
            // once, and only after the controller is initialized.
            state.isInformationalCode() || configTrace.isUnchanged(state) -> fireEvent("onConfigChanged, fireEvent with state: ${configTrace.getStateDescription()}...")
            cloudConfig.isInitialized && !eventFired.get() -> {
                when {
                    // A state ending in one emits at once unless the controller waits until
                    // fetched; otherwise only a success code emits.
                    state.endsWithOne() && !cloudConfig.isFireUntilFetched -> {
                        fireEvent("onConfigLoaded, fireEvent for first time, state: ${configTrace.getStateDescription()}")
                    }
                    state.isSuccessCode() -> fireEvent("onConfigFailed, fireEvent for first time, state: ${configTrace.getStateDescription(true)}")
                    else -> {
                        cloudConfig.logger.log(observableName, "onConfigStateChanged,  need not fireEvent, state: ${configTrace.getStateDescription()}")
                    }
                }
            }
            else -> cloudConfig.logger.log(observableName, "onConfigStateChanged,  needn't fireEvent, state: ${configTrace.getStateDescription()}")
        }
    }

    override fun invoke(state: Int) {
        onConfigStateChanged(state)
    }

    /**
     * The trailing lambda runs on dispose and removes this listener from the trace, undoing the
     * register call in query.
     */
    private val observable = Observable.create(object : Subscriber<String>() {

    }) {
        configTrace.unregister(this)
        cloudConfig.logger.log(observableName, "onDisposed, unregister current observable ... ")
    }

    private fun fireEvent(message: String) {
        observable.emit(configCode)
        eventFired.set(true)

        cloudConfig.logger.log(observableName, message)
    }

    override fun onError(e: Throwable) {
        observable.dispatchError((e))
    }
}
