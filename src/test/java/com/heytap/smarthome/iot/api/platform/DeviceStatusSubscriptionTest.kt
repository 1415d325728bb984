/*
 * Runs the IoT SDK's device-status subscription against a local MockWebServer. setUp points the
 * SDK's host at the server through a system property, initialises the API, and fakes an internet
 * network and a signed-in account. It also queues the client-id answer; each test then queues the
 * subscribe answer. subscribe() polls until a callback fires, and tearDown releases the SDK
 * singletons, resets the API environment and clock offset, and stops the server.
 */
package com.heytap.smarthome.iot.api.platform

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import app.core.HostUrls
import com.heytap.smarthome.iot.account.AccountEntity
import com.heytap.smarthome.iot.account.IotAccountManager
import com.heytap.smarthome.iot.longconnect.LongConnectionManager
import com.heytap.smarthome.iot.longconnect.connect.SubResultCallback
import com.heytap.smarthome.iot.net.HtNetManager
import com.heytap.smarthome.iot.util.AppUtil
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Subscribing to device status: the SDK fetches its client id, posts the devices and their topic to
 * the server, and takes the server's clock offset from the answer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceStatusSubscriptionTest {

    /**
     * Started when the test instance is built, so its port is known in setUp.
     */
    private val server = MockWebServer().apply { start() }

    @Before
    fun setUp() {
        System.setProperty(HostUrls.TEST_HOST_SETTING, "127.0.0.1:${server.port}")
        val app = RuntimeEnvironment.getApplication()
        IoTDeviceManagerApiNew.init(app, "key", "secret", "sign", "duid-1", 0, true)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Gives the active network the internet capability, so the SDK sees itself as online.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        val account = AccountEntity().apply { token = "tk"; ssoid = "sso-1"; isLogin = true }
        // Each login-status query is answered with a signed-in account holding token "tk" and
        // ssoid "sso-1".
        IotAccountManager.getInstance().setIAccountLoginStatusListener { it.onLoginStatus(account) }
        // Queued first, so it answers the first request, which subscribe() checks is
        // /long-conn/register.
        server.enqueue(MockResponse().setBody("{\"code\":0,\"data\":{\"clientId\":\"client-1\"}}"))
    }

    @After
    fun tearDown() {
        if (LongConnectionManager.isInstanceNonull()) LongConnectionManager.getInstance().closeAndRelease()
        if (HtNetManager.isInstanceNonull()) HtNetManager.getInstance().release()
        IotAccountManager.getInstance().setIAccountLoginStatusListener(null)
        System.clearProperty(HostUrls.TEST_HOST_SETTING)
        AppUtil.setApiEnv(AppUtil.API_ENV_RELEASE)
        AppUtil.setDeltaServiceTs(0)
        server.shutdown()
    }

    private fun subscribe(): String {
        var result = ""
        // A callback can run on another thread; the loop below polls result until one sets it.
        IoTDeviceManagerNew.getInstance().subscribeDeviceStatus(listOf("lamp-1"), object : SubResultCallback {
            override fun onSuccess() { result = "success" }
            override fun onFailed(code: Int, msg: String) { result = "failed $code" }
        })
        // Waits up to 10 s, idling the main looper every 20 ms so callbacks posted there can run.
        val end = System.currentTimeMillis() + 10_000
        while (result.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // takeRequest returns null if no request arrives within 1 s, which fails the check.
        assertEquals("/long-conn/register", server.takeRequest(1, TimeUnit.SECONDS)?.path)
        return result
    }

    @Test
    fun theDevicesArePostedWithTheClientIdAndTheServerClockIsTaken() {
        // The server answers with a timestamp 60 s ahead of the local clock.
        val serverTime = System.currentTimeMillis() + 60_000
        server.enqueue(MockResponse().setBody("{\"code\":0,\"ts\":$serverTime}"))
        assertEquals("success", subscribe())
        val post = server.takeRequest(1, TimeUnit.SECONDS)!!
        assertEquals("POST /long-conn/subscribe/device HTTP/1.1", post.requestLine)
        // The body holds the client id from the register answer and one entry per device, each
        // with the topic lc_device_status.
        assertEquals("{\"clientId\":\"client-1\",\"deviceSubBos\":[{\"deviceId\":\"lamp-1\",\"topics\":[\"lc_device_status\"]}]}",
            post.body.readUtf8())
        val now = System.currentTimeMillis()
        // getSysServiceTs(now) must be within 5 s of now minus 60 s, e.g. now 1,000,000 expects
        // about 940,000.
        assertTrue(Math.abs(now - 60_000 - AppUtil.getSysServiceTs(now)) < 5_000)
    }

    @Test
    fun aRefusalOfTheServerReachesTheCallerWithItsCode() {
        // The server's code 4001 reaches onFailed unchanged, giving "failed 4001".
        server.enqueue(MockResponse().setBody("{\"code\":4001,\"msg\":\"no such device\"}"))
        assertEquals("failed 4001", subscribe())
    }
}
