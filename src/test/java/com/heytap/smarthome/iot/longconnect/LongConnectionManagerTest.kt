/*
 * Starts the long connection against one loopback ServerSocket that plays two servers in turn.
 * First it answers a single HTTP request with a JSON body carrying a client id, then it accepts a
 * second, bare TCP connection. The test points the host setting property at that socket,
 * initialises the SDK, fakes an internet-capable network and a logged-in account, and calls
 * connectLongCon. It then pumps the main looper until the second accept happens or ten seconds
 * pass. tearDown undoes the process-wide state (singletons, login listener, system property, API
 * environment) so later tests start from release settings.
 */
package com.heytap.smarthome.iot.longconnect

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import app.core.HostUrls
import com.heytap.smarthome.iot.account.AccountEntity
import com.heytap.smarthome.iot.account.IotAccountManager
import com.heytap.smarthome.iot.api.platform.IoTDeviceManagerApiNew
import com.heytap.smarthome.iot.api.platform.IoTDeviceManagerNew
import com.heytap.smarthome.iot.net.HtNetManager
import com.heytap.smarthome.iot.util.AppUtil
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The smart-home long connection from its start: with the test host set to this machine, the SDK
 * registers the client over HTTP and opens the long connection over TCP to that host and port.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LongConnectionManagerTest {

    private val server = ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))

    @After
    fun tearDown() {
        // Released only when the check reports an instance, so tearDown also works for a test that
        // failed before getting that far.
        if (LongConnectionManager.isInstanceNonull()) LongConnectionManager.getInstance().closeAndRelease()
        if (HtNetManager.isInstanceNonull()) HtNetManager.getInstance().release()
        // The account manager is a process singleton, so the listener installed by the test would
        // otherwise answer for later tests too.
        IotAccountManager.getInstance().setIAccountLoginStatusListener(null)
        // System properties are JVM-wide; leaving the host setting behind would redirect every
        // later request to a closed port.
        System.clearProperty(HostUrls.TEST_HOST_SETTING)
        AppUtil.setApiEnv(AppUtil.API_ENV_RELEASE)
        // Closing the socket frees the port, and it makes an accept() still blocked in the helper
        // thread throw instead of hanging.
        server.close()
    }

    @Test
    fun connectRegistersAndOpensTheLongConnectionOnTheHostOfTheSetting() {
        System.setProperty(HostUrls.TEST_HOST_SETTING, "127.0.0.1:${server.localPort}")
        val app = RuntimeEnvironment.getApplication()
        IoTDeviceManagerApiNew.init(app, "key", "secret", "sign", "duid-1", 0, true)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Robolectric's default capabilities lack INTERNET; HtNetManagerTest shows that without it
        // the first request is stopped before leaving the device.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        val account = AccountEntity().apply { token = "tk"; ssoid = "sso-1"; isLogin = true }
        // Every login-status query is answered at once with this account, so the token and ssoid
        // are there when registration needs them.
        IotAccountManager.getInstance().setIAccountLoginStatusListener { it.onLoginStatus(account) }

        // Written on the helper thread and read only after the latch loop, which ends once that
        // thread is past the HTTP exchange.
        var requestLine = ""
        val tcpConnected = CountDownLatch(1)
        Thread {
            // First connection: one HTTP exchange. use() closes the socket after the reply, and
            // Content-Length together with Connection: close tells the client where the body ends.
            server.accept().use { socket ->
                val reader = socket.getInputStream().bufferedReader()
                requestLine = reader.readLine()
                // Reads header lines until the blank line that ends them, so the reply is written
                // only after the whole request arrived.
                while (reader.readLine().isNotEmpty()) Unit
                // The body is plain ASCII, so body.length (chars) equals the byte count sent in
                // Content-Length.
                val body = "{\"code\":0,\"data\":{\"clientId\":\"client-1\"}}"
                socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\n" +
                    "Content-Length: ${body.length}\r\nConnection: close\r\n\r\n$body").toByteArray())
            }
            // Second connection: the long connection itself. Being accepted is all the test
            // requires; nothing is read or written on it.
            server.accept()
            tcpConnected.countDown()
        }.start()

        // The callback is left empty; success is judged only from what the server side saw.
        IoTDeviceManagerNew.getInstance().connectLongCon(app) { }
        // Under Robolectric the main looper runs only when idled. Each pass sleeps to let
        // background threads progress, then runs whatever they posted to the main thread; the
        // ten-second cap bounds a failing run.
        val end = System.currentTimeMillis() + 10_000
        while (tcpConnected.count > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Checks that the registration was a GET on this path, taken from the first line of the
        // request.
        assertEquals("GET /long-conn/register HTTP/1.1", requestLine)
        // A zero wait only reads whether the latch already reached zero, so this fails if the loop
        // above ran out its ten seconds.
        assertTrue(tcpConnected.await(0, TimeUnit.SECONDS))
    }
}
