/*
 * Checks PushManager's start and logout. The logout case unregisters the stored push id, deletes
 * that id, and clears the local paired devices. A fake server and store write every request into
 * the shared `calls` list. Each PushManager is built from fresh fakes, with a PushRegister that
 * shares its account, and runs on Dispatchers.Unconfined so the work starts on the test thread.
 * setUp initialises CardsApplication and Koin before any manager is built.
 */
package com.oplus.mydevices.push

import android.app.Application
import android.content.Context
import app.core.AccountManagerApi
import app.core.AccountStatusListener
import app.core.DebugOptionsApi
import app.core.PairedDeviceStore
import app.core.PairedDeviceUsecase
import app.core.RequestExecutor
import app.core.SharedPreferenceManager
import com.heytap.mydevices.core.receiver.TimeReceiver
import com.oplus.mydevices.CardsApplication
import com.oplus.mydevices.domain.entities.linkage.PairedDevice
import com.oplus.mydevices.domain.entities.response.BaseResponse
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemProperties

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushManagerTest {

    /**
     * Ordered log of server and store calls. JUnit makes a new instance for each test, so it
     * starts empty.
     */
    private val calls = mutableListOf<String>()

    private inner class Server : RequestExecutor {
        // execute carries the unregister request and executeAsync the register request. Both
        // answer with BaseResponse(0, "", true).
        override suspend fun execute(url: String): Any { calls += "unregister $url"; return BaseResponse(0, "", true) }
        override suspend fun executeAsync(url: String): Any { calls += "register $url"; return BaseResponse(0, "", true) }
    }

    /**
     * Records only clearing and syncing of paired devices. Everything else returns an empty or
     * neutral answer.
     */
    private inner class Store : PairedDeviceStore {
        override suspend fun getDbPairedDeviceById(deviceId: String): PairedDevice? = null
        override suspend fun getDbBoundPairedDevices(): MutableList<PairedDevice> = mutableListOf()
        override suspend fun savePairedDevice(targetDevice: PairedDevice, from: Int): Int = 0
        override suspend fun unbindDevice(targetDevice: PairedDevice, from: Int): Int = 0
        override suspend fun invalidateBoundDevice(device: PairedDevice, from: Int): Int = 0
        /**
         * Records "clear paired" and reports success.
         */
        override suspend fun clearLocal(): Boolean { calls += "clear paired"; return true }
        override suspend fun syncRemotePairedDevices(): Boolean { calls += "sync paired"; return true }
        override suspend fun checkSpPairedDevice() {}
        override fun addListener(listener: PairedDeviceStore.Listener) {}
        override fun removeListener(listener: PairedDeviceStore.Listener) {}
    }

    /**
     * Account that is always logged out and has no ssoid or token. Token refreshes fail and the
     * rest do nothing.
     */
    private class Account : AccountManagerApi {
        override fun create() {}
        override fun release() {}
        override fun addAccountStatusListener(listener: AccountStatusListener, fireImmediately: Boolean) {}
        override fun removeAccountStatusListener(listener: AccountStatusListener) {}
        override fun onLogin() {}
        override fun onLogout() {}
        override fun onTokenTimeout() {}
        override suspend fun isLogin(): Boolean = false
        override suspend fun getSsoid(): String? = null
        override suspend fun getToken(): String? = null
        override suspend fun refreshToken(shouldJumpLogin: Boolean): Boolean = false
        override suspend fun refreshTokenOnce(shouldJumpLogin: Boolean): Boolean = false
    }

    /**
     * Debug options for a release build with the options enabled.
     */
    private val release = object : DebugOptionsApi {
        override val isDebug = false
        override fun isRelease() = true
        override fun isEnabled() = true
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * A new manager for each call, built from new fakes. The test class's `calls` list is still
     * shared between managers.
     */
    private fun pushManager(): PushManager {
        val account = Account()
        return PushManager(
            app, PairedDeviceUsecase(Store()), account,
            PushRegister(release, account, Server(), Dispatchers.Unconfined),
            TimeReceiver(app), Dispatchers.Unconfined
        )
    }

    @Before
    fun setUp() {
        // Initialises CardsApplication with Robolectric's application before any manager is built.
        CardsApplication.setup(app)
        // Koin supplies the Context and is stopped in tearDown so the next test can start it
        // again.
        startKoin { modules(module { single<Context> { app } }) }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /** On an OS with the audio switch, the start registers with the push SDK (which has no push service here). */
    @Test
    fun createRegistersForPushOnAnOsWithTheAudioSwitch() {
        // Sets the system property mydevices.os_version to "27" through Robolectric's shadow, so
        // create() takes the branch that registers for push.
        ShadowSystemProperties.override("mydevices.os_version", "27")

        pushManager().create()

        // The result is read from Robolectric's captured log: a line ending with "Not support
        // push!!!" shows that the push SDK was called.
        assertTrue(ShadowLog.getLogs().any { it.msg.endsWith("Not support push!!!") })
    }

    @Test
    fun logoutUnregistersTheStoredPushIdAndForgetsItAndThePairedDevices() {
        // Stores "reg-7" under registerId in the "my_device" preferences, which is where the
        // manager reads the push id.
        SharedPreferenceManager.putString(app, "my_device", "registerId", "reg-7")

        // Logout first unregisters the stored id through execute, then clears the local paired
        // devices.
        pushManager().onLogout()

        assertEquals(listOf("unregister reg-7", "clear paired"), calls)
        // After logout the stored id reads back as the "" default.
        assertEquals("", SharedPreferenceManager.getStringSuspend(app, "my_device", "registerId", ""))

        // The log is cleared so the next assertion sees only the second logout.
        calls.clear()
        // A second logout finds no id to unregister. It sends no request but still clears the
        // paired devices.
        pushManager().onLogout()
        assertEquals(listOf("clear paired"), calls)
    }
}
