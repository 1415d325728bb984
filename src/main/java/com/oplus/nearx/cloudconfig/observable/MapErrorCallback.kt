/*
 * Hands upstream errors to the subscriber only when it is an ErrorSubscriber, otherwise drops
 * them.
 */
package com.oplus.nearx.cloudconfig.observable


internal class MapErrorCallback(private val subscriber: (Any?) -> Unit) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        if (subscriber is ErrorSubscriber) {
            subscriber.onError(error)
        }
    }
}
