/*
 * Hands upstream errors straight to the subscriber when it is an ErrorSubscriber, with no
 * scheduler involved; others drop them.
 */
package com.oplus.nearx.cloudconfig.observable


internal class SubscribeOnErrorCallback(private val subscriber: (Any?) -> Unit) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        if (subscriber is ErrorSubscriber) {
            subscriber.onError(error)
        }
    }

}
