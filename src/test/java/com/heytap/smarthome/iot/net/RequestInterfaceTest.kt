/*
 * Builds the project's HTTP client with a session cache config, a ten-second connect timeout,
 * connection retries and redirects followed. It puts a Retrofit RequestInterface with the RxJava 3
 * adapter on top, pointed at a MockWebServer under /v1/. Each test calls one interface method,
 * blocks for its result and reads back what the server recorded.
 */
package com.heytap.smarthome.iot.net

import android.app.Application
import app.core.Client
import app.core.SessionCacheConfig
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory

/** The IoT requests go out through the project's HTTP client, set up as HtNetManager sets it up. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RequestInterfaceTest {

    /**
     * Started at construction on a free port, and shut down after each test.
     */
    private val server = MockWebServer().apply { start() }

    @After
    fun stop() = server.shutdown()

    private fun service(): RequestInterface {
        val client = Client().newBuilder()
            .config(SessionCacheConfig.Builder().build(RuntimeEnvironment.getApplication()))
            .connectTimeout(10, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .followRedirects(true)
            .followSslRedirects(true)
            .build()
        // The trailing slash makes relative paths resolve under it: "device/list" becomes
        // "/v1/device/list". callFactory lets Retrofit send calls through the project client.
        return Retrofit.Builder().baseUrl(server.url("/v1/")).callFactory(client)
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create()).build()
            .create(RequestInterface::class.java)
    }

    @Test
    fun getWithTokenSendsTheHeadersAndQueryAndFollowsRedirects() {
        // Queued in order: a 302 to /v1/moved, then the real body served at that location.
        server.enqueue(MockResponse().setResponseCode(302).setHeader("Location", "/v1/moved"))
        server.enqueue(MockResponse().setBody("{\"code\":0}"))
        // blockingFirst() waits for the first emission, so the call and the redirect complete
        // before the body is read.
        val body = service().queryGetRxWithToken("device/list", "tk", "dev-1", mapOf("page" to 2))
            .blockingFirst().string()
        assertEquals("{\"code\":0}", body)
        // The first recorded request is the original one, carrying the query from the map and both
        // headers.
        val first = server.takeRequest()
        assertEquals("/v1/device/list?page=2", first.path)
        assertEquals("tk", first.getHeader("token"))
        assertEquals("dev-1", first.getHeader("deviceId"))
        // The second recorded request shows that the redirect was followed.
        assertEquals("/v1/moved", server.takeRequest().path)
    }

    @Test
    fun postWithTokenSendsTheJsonBody() {
        server.enqueue(MockResponse().setBody("ok"))
        val json = "{\"deviceIds\":[\"a\"]}".toRequestBody("application/json; charset=utf-8".toMediaType())
        // Only the request as received matters here, so the response is taken and dropped.
        service().queryPostRxWithToken("long-conn/subscribe", "tk", "dev-1", json).blockingFirst()
        val request = server.takeRequest()
        assertEquals("POST", request.method)
        // The JSON body arrives byte for byte as built.
        assertEquals("{\"deviceIds\":[\"a\"]}", request.body.readUtf8())
    }
}
