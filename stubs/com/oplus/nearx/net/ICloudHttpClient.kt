// Stand-in for the cloud-config SDK's HTTP client interface. DEFAULT/INSTANCE send nothing: every
// call fails with an IOException, as with no network. The request is typed Any until the
// project's HttpRequest (with its Builder) is in the build.
package com.oplus.nearx.net

import java.io.IOException

interface ICloudHttpClient {
    /** Sends the request and returns the response. */
    fun a(request: Any): Response

    interface Response {
        fun isSuccess(): Boolean

        fun code(): Int

        fun message(): String?

        fun headers(): Map<String, String>

        fun body(): ByteArray?
    }

    companion object {
        @JvmField
        val DEFAULT: ICloudHttpClient = object : ICloudHttpClient {
            override fun a(request: Any): Response {
                throw IOException("the stand-in HTTP client sends no requests")
            }
        }

        @JvmField
        val INSTANCE: ICloudHttpClient = DEFAULT
    }
}
