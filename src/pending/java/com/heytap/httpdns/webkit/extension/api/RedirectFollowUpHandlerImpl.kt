/*
 * Implements RedirectFollowUpHandler with no overrides, holding only HeyCenter and a logger taken
 * lazily from it.
 */
package com.heytap.httpdns.webkit.extension.api

import app.core.AppLogger
import core.RedirectFollowUpHandler
import com.heytap.nearx.taphttp.core.HeyCenter

class RedirectFollowUpHandlerImpl(private val heyCenter: HeyCenter) : RedirectFollowUpHandler {

    private val logger: AppLogger by lazy {
        heyCenter.getLogger()
    }

    companion object
}
