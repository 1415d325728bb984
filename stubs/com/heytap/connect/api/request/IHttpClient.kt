// Stand-in for the long-connection SDK's HTTP client interface. The client from create() sends
// nothing: every call fails with an IOException, as with no network.
package com.heytap.connect.api.request

import app.core.HttpRequest
import java.io.IOException

interface IHttpClient {
    fun execute(request: HttpRequest): Response

    interface Response {
        fun isSuccessful(): Boolean

        fun body(): ByteArray?

        fun errorMessage(): String
    }

    companion object {
        @JvmStatic
        fun create(): IHttpClient = object : IHttpClient {
            override fun execute(request: HttpRequest): Response {
                throw IOException("the stand-in HTTP client sends no requests")
            }
        }
    }
}
