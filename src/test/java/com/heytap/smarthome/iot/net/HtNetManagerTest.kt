/*
 * Tests HtNetManager's requests against an okhttp MockWebServer. The host setting system property
 * points the IoT server address at that server. start() sets the property, switches the API
 * environment to debug, hands the Robolectric application to AppUtil and UiUtil, and fakes the
 * active network with or without internet. The tests record callback events in call order and pump
 * the paused main looper until a terminal event or a deadline, so work posted to the main thread
 * runs. stop() releases the singleton and resets the listener, property, API environment and
 * server so tests stay independent.
 */
package com.heytap.smarthome.iot.net

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import app.core.HostUrls
import com.heytap.smarthome.api_iot.R
import com.heytap.smarthome.iot.account.AccountEntity
import com.heytap.smarthome.iot.account.IotAccountManager
import com.heytap.smarthome.iot.util.AppUtil
import com.heytap.smarthome.iot.util.UiUtil
import java.time.Duration
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The host setting points the IoT server at this machine; HtNetManager's own client reaches it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HtNetManagerTest {

    /**
     * Started at construction on a free port; each test method gets its own server.
     */
    private val server = MockWebServer().apply { start() }

    @After
    fun stop() {
        if (HtNetManager.isInstanceNonull()) HtNetManager.getInstance().release()
        IotAccountManager.getInstance().setIAccountLoginStatusListener(null)
        System.clearProperty(HostUrls.TEST_HOST_SETTING)
        AppUtil.setApiEnv(AppUtil.API_ENV_RELEASE)
        server.shutdown()
    }

    /**
     * online decides whether the faked active network has the INTERNET capability.
     */
    private fun start(online: Boolean) {
        System.setProperty(HostUrls.TEST_HOST_SETTING, "127.0.0.1:${server.port}")
        AppUtil.setApiEnv(AppUtil.API_ENV_DEBUG)
        val app = RuntimeEnvironment.getApplication()
        AppUtil.setAppContext(app)
        UiUtil.init(app)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        // Left out when offline, so the capabilities report no internet.
        if (online) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    /**
     * Events go into the caller's list, so with wait = false the returned list is the same object
     * and keeps filling as callbacks arrive later.
     */
    private fun cloudGet(events: MutableList<String> = mutableListOf(), wait: Boolean = true): List<String> {
        HtNetManager.getInstance().queryCloudGet("device/ui-card", mapOf<String, Any>("pid" to "lamp"),
            object : HtNetCallback<String> {
                override fun onStart() { events += "start" }
                override fun onSuccess(t: String) { events += t }
                override fun onError(code: Int, msg: String) { events += "error $code" }
                override fun onComplete() { events += "complete" }
            })
        // With wait = false the deadline is now, so the loop never runs and the call returns at
        // once.
        val end = System.currentTimeMillis() + if (wait) 10_000 else 0
        // Stops on "complete" or on any "error …" entry, whichever arrives first.
        while (events.none { it == "complete" || it.startsWith("error") } && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return events
    }

    @Test
    fun cloudGetGoesToTheHostOfTheSetting() {
        start(online = true)
        server.enqueue(MockResponse().setBody("{\"code\":0}"))
        // The expected order is two onStart calls, then the body, then completion.
        assertEquals(listOf("start", "start", "{\"code\":0}", "complete"), cloudGet())
        // The parameter map becomes the query string, and the path sits at the root of the host
        // from the setting.
        assertEquals("/device/ui-card?pid=lamp", server.takeRequest(1, TimeUnit.SECONDS)?.path)
    }

    @Test
    fun offlineTheFirstRequestIsStoppedAndTheNextOnesGoOutForTenSeconds() {
        start(online = false)
        // Only one response is queued, because the first request is expected never to reach the
        // server.
        server.enqueue(MockResponse().setBody("second"))
        val first = cloudGet(wait = false)
        // Gives the stopped request time to finish on its own threads before its main-thread
        // callbacks are run.
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        // For the stopped request onComplete comes before onError(-1), and the server received
        // nothing.
        assertEquals(listOf("start", "start", "complete", "error -1"), first)
        assertEquals(0, server.requestCount)
        // The next request does go out while offline, and it consumes the single queued response.
        assertEquals(listOf("start", "start", "second", "complete"), cloudGet())
        assertEquals(1, server.requestCount)
        // Advances the looper clock past the ten-second window so any delayed main-thread tasks
        // run before tearDown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
    }

    @Test
    fun offlineATokenRequestReportsNoNetworkWithItsTip() {
        start(online = false)
        // A logged-in account with a token, answered at once, so the request gets past the login
        // check.
        val account = AccountEntity().apply { token = "tk"; isLogin = true }
        IotAccountManager.getInstance().setIAccountLoginStatusListener { it.onLoginStatus(account) }
        var error = ""
        HtNetManager.getInstance().queryGetWithToken("device/list", null, object : HtNetCallback<String> {
            override fun onStart() {}
            override fun onSuccess(t: String) {}
            override fun onError(code: Int, msg: String) { error = "$code $msg" }
            override fun onComplete() {}
        })
        val end = System.currentTimeMillis() + 10_000
        while (error.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The offline token request reports -101 with the network tip string, resolved through the
        // same UiUtil as the code under test.
        assertEquals("-101 " + UiUtil.getString(R.string.iot_device_sdk_tips_network_over_time), error)
        // The request was stopped before the network.
        assertEquals(0, server.requestCount)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
    }

    @Test
    fun aTokenRequestAnsweredWithNoJsonReportsOneError() {
        start(online = true)
        val account = AccountEntity().apply { token = "tk"; isLogin = true }
        IotAccountManager.getInstance().setIAccountLoginStatusListener { it.onLoginStatus(account) }
        // A body that cannot be parsed as JSON.
        server.enqueue(MockResponse().setBody("not json"))
        val events = mutableListOf<String>()
        HtNetManager.getInstance().queryGetWithToken("device/list", null, object : HtNetCallback<String> {
            override fun onStart() {}
            override fun onSuccess(t: String) { events += t }
            override fun onError(code: Int, msg: String) { events += "error $code" }
            override fun onComplete() { events += "complete" }
        })
        val end = System.currentTimeMillis() + 10_000
        while ("complete" !in events && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Exactly one error (-2) followed by completion; onSuccess never runs.
        assertEquals(listOf("error -2", "complete"), events)
    }
}
