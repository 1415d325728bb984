/*
 * Delivers upstream errors to an ErrorSubscriber directly, without switching threads; other
 * subscribers never see them.
 */
package com.oplus.nearx.cloudconfig.observable


internal class ObserveOnErrorCallback(private val subscriber: (Any?) -> Unit) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        if (subscriber is ErrorSubscriber) {
            subscriber.onError(error)
        }
    }
}
