package com.oplus.nearx.cloudconfig.observable

/**
 * The source an [Observable] is created over; it is called with each subscriber that subscribes.
 */
interface OnSubscribe {
    fun call(subscriber: Subscriber) {}
}
