/*
 * Holds a HeyCenter and a logger taken lazily from it, and adds no behaviour of its own.
 */
package com.heytap.httpdns.webkit.extension.api

import app.core.AppLogger
import app.core.Marker
import com.heytap.nearx.taphttp.core.HeyCenter

class HeaderInterceptorImpl(private val heyCenter: HeyCenter) : Marker {

    private val logger: AppLogger by lazy {
        heyCenter.getLogger()
    }

    companion object
}
