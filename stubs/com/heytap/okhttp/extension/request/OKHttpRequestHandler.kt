// Stand-in for the vendor HTTP stack's request handler that the cloud-config client and the DNS
// server client send through. It sends nothing: every request fails with an IOException, as with
// no network.
package com.heytap.okhttp.extension.request

import app.core.HttpRequest
import app.core.IRequestHandler
import app.core.RequestData
import java.io.IOException

class OKHttpRequestHandler(val client: Any?) : IRequestHandler {
    override fun execute(request: HttpRequest): RequestData? {
        throw IOException("the stand-in request handler sends no requests: ${request.url()}")
    }
}
