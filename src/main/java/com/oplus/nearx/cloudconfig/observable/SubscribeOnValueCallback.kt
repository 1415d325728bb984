/*
 * Delivers each value through the worker of the source Observable's targetScheduler, which is read
 * at delivery time; if that scheduler is null, the value is dropped without notice.
 */
package com.oplus.nearx.cloudconfig.observable

internal class SubscribeOnValueCallback(
    private val observable: Observable,
    private val subscriber: (Any?) -> Unit
) :
    (Any?) -> Unit {
    override fun invoke(value: Any?) {
        observable.targetScheduler?.apply {
            getWorker()?.apply {
                schedule(Runnable {
                    Observable.dispatchValue(
                        subscriber,
                        value
                    )
                })
            }
        }
    }
}
