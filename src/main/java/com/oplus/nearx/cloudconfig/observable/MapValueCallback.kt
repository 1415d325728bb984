/*
 * Applies the transformer to each upstream value and passes the result downstream; dispatchValue
 * drops a null result.
 */
package com.oplus.nearx.cloudconfig.observable

internal class MapValueCallback(
    private val transformer: (Any?) -> Any?,
    private val subscriber: (Any?) -> Unit
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        Observable.dispatchValue(subscriber, transformer(value))
    }
}
