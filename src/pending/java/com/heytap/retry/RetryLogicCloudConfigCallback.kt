package com.heytap.retry

import app.core.RetryLogic

internal class RetryLogicCloudConfigCallback(retryLogic: RetryLogic) :
        (List<RetryEntity>) -> Unit {

    // Never assigned: the update below is always called without an owning instance
    private var outer: RetryLogic? = null

    override fun invoke(it: List<RetryEntity>) {
        // Each pushed list is forwarded whole, including an empty one, with a null owner.
        RetryLogic.updateRetryEntities(null, it)
    }
}
