package com.oplus.mydevices.remotecards.data

import app.core.CardsRequestSource

/**
 * Adapts receiver.getWord to a (String) -> String function and passes the response through
 * unchanged.
 */
internal class ParseResultFunction(private val receiver: CardsRequestSource) : (String) -> String {
    override fun invoke(response: String): String {
        return receiver.translate(response)
    }
}
