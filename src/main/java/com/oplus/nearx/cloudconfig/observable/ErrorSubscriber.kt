package com.oplus.nearx.cloudconfig.observable

/**
 * A subscriber that also wants to hear of errors; the error callbacks pass them on only to these.
 */
interface ErrorSubscriber {
    fun onError(error: Throwable)
}
