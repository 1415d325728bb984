/*
 * A small push stream: emit sends values to every subscriber, and map, observeOn and subscribeOn
 * build new Observables whose OnSubscribe subscribes a wrapping callback to this one. Subscribing
 * at the end of a chain therefore walks back up it, registering one callback per stage. A value
 * emitted on the root then flows down through the transform and scheduling callbacks. Clearing any
 * stage also clears its upstream through clearAction.
 */
package com.oplus.nearx.cloudconfig.observable

import java.util.concurrent.CopyOnWriteArrayList

class Observable private constructor(
    private val onSubscribe: OnSubscribe,
    private val clearAction: (() -> Unit)?
) {

    /**
     * Copy-on-write, so emit and dispatchError can iterate while another thread subscribes or
     * clears.
     */
    private val subscribers = CopyOnWriteArrayList<Subscriber>()

    /**
     * Set by subscribeOn; map and observeOn copy it to the Observables they create.
     */
    internal var targetScheduler: Scheduler? = null

    companion object {

        fun create(onSubscribe: OnSubscribe, clearAction: (() -> Unit)?): Observable {
            return Observable(onSubscribe, clearAction)
        }

        /**
         * Null values and null subscribers are skipped, so a transformer that returns null stops
         * that value.
         */
        internal fun dispatchValue(subscriber: ((Any?) -> Unit)?, value: Any?) {
            if (value != null && subscriber != null) subscriber(value)
        }
    }

    /**
     * Adds the subscriber, and then lets the source pass it on to the Observable this one was
     * derived from, if any. errorHandler takes the errors dispatched to it.
     */
    fun subscribe(subscriber: (Any?) -> Unit, errorHandler: ((Throwable) -> Unit)? = null) {
        val recall = object : Subscriber {
            override fun invoke(value: Any?) = subscriber(value)

            override fun onError(error: Throwable) {
                errorHandler?.invoke(error)
            }
        }
        subscribers.add(recall)
        // For a derived Observable this subscribes a wrapping callback to its upstream.
        onSubscribe.call(recall)
    }

    fun clearSubscribers() {
        subscribers.clear()
        // For a derived Observable this also clears the upstream, which removes every subscriber
        // there and not only the ones from this chain.
        clearAction?.invoke()
    }

    fun emit(result: Any): Boolean {
        subscribers.forEach {
            dispatchValue(it, result)
        }
        // Reports whether any subscriber was registered, even when none received the value.
        return subscribers.isNotEmpty()
    }

    fun map(transformer: (Any?) -> Any?): Observable {
        val recall = Observable.create(object : OnSubscribe {
            // With transformer { (it as String).length }, emit("abc") on this Observable delivers
            // 3 to the mapped subscriber.
            override fun call(subscriber: Subscriber) = subscribe(MapValueCallback(transformer, subscriber), MapErrorCallback(subscriber))
        }) { this.clearSubscribers() }
        // The derived Observable inherits this one's scheduler; subscribeOn sets its
        // targetScheduler, and the Observable that subscribeOn returns is discarded.
        targetScheduler?.apply { recall.subscribeOn(this) }
        return recall
    }

    fun observeOn(scheduler: Scheduler): Observable {
        val recall = Observable.create(object : OnSubscribe {
            override fun call(subscriber: Subscriber) = subscribe(ObserveOnValueCallback(scheduler, subscriber), ObserveOnErrorCallback(subscriber))
        }) { this.clearSubscribers() }
        targetScheduler?.apply { recall.subscribeOn(this) }
        return recall
    }

    fun dispatchError(error: Throwable) {
        subscribers.forEach { it.onError(error) }
    }

    fun subscribeOn(scheduler: Scheduler): Observable {
        if (targetScheduler != null) {
            // A second call on the same Observable fails, so each stage has at most one subscribe
            // scheduler.
            throw IllegalArgumentException("you already had set target scheduler for subscriber!!")
        }
        targetScheduler = scheduler
        return Observable.create(object : OnSubscribe {
            // SubscribeOnValueCallback reads this Observable's targetScheduler each time a value
            // arrives.
            override fun call(subscriber: Subscriber) = subscribe(SubscribeOnValueCallback(this@Observable, subscriber), SubscribeOnErrorCallback(subscriber))
        }) { this.clearSubscribers() }
    }
}
