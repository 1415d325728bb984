/*
 * Redelivers each upstream value through the given scheduler's worker, so observeOn subscribers
 * receive values on that thread or pool.
 */
package com.oplus.nearx.cloudconfig.observable

internal class ObserveOnValueCallback(
    private val scheduler: Scheduler,
    private val subscriber: (Any?) -> Unit
) :
    (Any?) -> Unit {
    override fun invoke(value: Any?) {
        scheduler.getWorker().schedule(Runnable {
            Observable.dispatchValue(
                subscriber,
                value
            )
        })
    }
}
