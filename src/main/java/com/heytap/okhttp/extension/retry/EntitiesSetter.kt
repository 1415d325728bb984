/*
 * Callback that stores each delivered list of retry entities straight into the given RetryLogic,
 * replacing the previous list.
 */
package com.heytap.okhttp.extension.retry

internal class EntitiesSetter(private val logic: RetryLogic) : (List<RetryEntity>) -> Unit {
    override fun invoke(it: List<RetryEntity>) {
        logic.entities = it
    }
}
