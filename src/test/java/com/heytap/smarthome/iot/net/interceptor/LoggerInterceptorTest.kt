/*
 * Checks that LoggerInterceptor leaves both bodies usable when it sits ahead of a stub interceptor
 * that answers the call itself. The stub records the request body it receives and returns a fixed
 * JSON response without calling proceed, so nothing reaches the network. OkHttp runs application
 * interceptors in the order added, so the logger sees the request before the stub and the response
 * after it.
 */
package com.heytap.smarthome.iot.net.interceptor

import android.app.Application
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoggerInterceptorTest {
    @Test
    fun loggedResponseBodyIsStillReadableByTheCaller() {
        var sentBody = ""
        // answers in place of the server, so no request leaves the machine
        val server = Interceptor { chain ->
            val buffer = okio.Buffer()
            // Writing the body into a buffer is how the stub reads what the logger passed on.
            chain.request().body?.writeTo(buffer)
            sentBody = buffer.readUtf8()
            Response.Builder()
                .request(chain.request())
                .protocol(Protocol.HTTP_1_1)
                .code(200)
                .message("OK")
                .body("{\"code\":0}".toResponseBody("application/json".toMediaType()))
                .build()
        }
        // Order matters: the logger must be added first to wrap the stub.
        val client = OkHttpClient.Builder()
            .addInterceptor(LoggerInterceptor())
            .addInterceptor(server)
            .build()
        val request = Request.Builder()
            .url("http://127.0.0.1/v1/c2s/device/list")
            .header("token", "t")
            .post("{\"a\":1}".toRequestBody("application/json".toMediaType()))
            .build()

        // use() closes the response after the body has been read.
        client.newCall(request).execute().use { response ->
            assertEquals("{\"code\":0}", response.body!!.string())
        }
        // The request body reached the stub unchanged after the logger handled it.
        assertEquals("{\"a\":1}", sentBody)
    }
}
