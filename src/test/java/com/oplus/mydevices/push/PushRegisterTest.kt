/*
 * Checks PushRegister.uploadRegisterId. A FakeServer answers each upload with a preset code and
 * records the uploaded ids. A FakeAccount reports whether the user is logged in and records token
 * refreshes. An id is stored in preferences only after a successful answer. Because
 * FlagHolder.flag is global, it is reset to null before and after every test.
 */
package com.oplus.mydevices.push

import android.app.Application
import app.core.AccountManagerApi
import app.core.AccountStatusListener
import app.core.DebugOptionsApi
import app.core.FlagHolder
import app.core.RequestExecutor
import app.core.SharedPreferenceManager
import com.oplus.mydevices.CardsApplication
import com.oplus.mydevices.domain.entities.response.BaseResponse
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushRegisterTest {

    /**
     * Login state the test can change. Every refreshToken call records its shouldJumpLogin
     * argument and succeeds.
     */
    private class FakeAccount(var loggedIn: Boolean) : AccountManagerApi {
        val refreshes = mutableListOf<Boolean>()
        override fun create() {}
        override fun release() {}
        override fun addAccountStatusListener(listener: AccountStatusListener, fireImmediately: Boolean) {}
        override fun removeAccountStatusListener(listener: AccountStatusListener) {}
        override fun onLogin() {}
        override fun onLogout() {}
        override fun onTokenTimeout() {}
        override suspend fun isLogin(): Boolean = loggedIn
        override suspend fun getSsoid(): String? = "ssoid"
        override suspend fun getToken(): String? = "token"
        override suspend fun refreshToken(shouldJumpLogin: Boolean): Boolean {
            refreshes += shouldJumpLogin; return true
        }
        override suspend fun refreshTokenOnce(shouldJumpLogin: Boolean): Boolean = true
    }

    /** Answers the uploads with the given codes in turn; the last code repeats. */
    private class FakeServer(vararg val codes: Int) : RequestExecutor {
        val uploads = mutableListOf<String>()
        /**
         * Counts down once per upload, starting from the number of codes given. With two codes, it
         * opens after the second upload.
         */
        val done = CountDownLatch(codes.size)
        /**
         * Other requests always get code 0.
         */
        override suspend fun execute(url: String): Any = BaseResponse<Any>(0)
        override suspend fun executeAsync(url: String): Any {
            uploads += url
            // Trace for codes (3158, 0): upload 1 uses index min(1, 2) - 1 = 0, giving 3158.
            // Upload 2 uses index 1, giving 0. Upload 3 also uses index min(3, 2) - 1 = 1, giving
            // 0.
            val code = codes[minOf(uploads.size, codes.size) - 1]
            done.countDown()
            return BaseResponse<Any>(code)
        }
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
     * Reads the registerId saved in the "my_device" preferences, with "" when nothing is stored.
     */
    private fun storedId() = SharedPreferenceManager.getStringSuspend(app, "my_device", "registerId", "")

    @Before
    fun setUp() {
        CardsApplication.setup(app)
        // The third test sets this global flag to false, so it is set back to null before and
        // after each test.
        FlagHolder.flag = null
    }

    @After
    fun tearDown() {
        FlagHolder.flag = null
    }

    @Test
    fun registerIdIsUploadedOnceAndKeptAfterSuccess() {
        val server = FakeServer(0)
        val register = PushRegister(release, FakeAccount(loggedIn = true), server, Dispatchers.Unconfined)

        // Code 0 counts as success, so the id is stored.
        register.uploadRegisterId("reg-1")
        assertEquals("reg-1", storedId())

        // Uploading the same id again, once it is stored, sends nothing. Only one upload is
        // recorded.
        register.uploadRegisterId("reg-1")
        assertEquals(listOf("reg-1"), server.uploads)
    }

    @Test
    fun blankIdLoggedOutAndServerErrorsUploadOrKeepNothing() {
        val server = FakeServer(500)
        val account = FakeAccount(loggedIn = false)
        val register = PushRegister(release, account, server, Dispatchers.Unconfined)

        // A blank id is skipped, and so is any id while logged out. Neither reaches the server.
        register.uploadRegisterId("  ")
        register.uploadRegisterId("reg-2")
        assertTrue(server.uploads.isEmpty())

        account.loggedIn = true
        // Once logged in, the id is uploaded, but the 500 answer keeps it from being stored. It
        // also triggers no token refresh.
        register.uploadRegisterId("reg-2")
        assertEquals(listOf("reg-2"), server.uploads)
        assertEquals("", storedId())
        assertTrue(account.refreshes.isEmpty())
    }

    @Test
    fun invalidTokenRefreshesTheAccountAndRetriesOnceUnlessLoginFailed() {
        // The first answer is 3158 and the retry gets 0.
        val server = FakeServer(3158, 0)
        val account = FakeAccount(loggedIn = true)
        // The upload runs in the background, so the test waits on the server's latch and then on
        // the stored id.
        PushRegister(release, account, server, Dispatchers.Unconfined).uploadRegisterId("reg-3")

        // Waits for both uploads, the first try and the retry, for up to five seconds.
        assertTrue(server.done.await(5, TimeUnit.SECONDS))
        val deadline = System.currentTimeMillis() + 5000
        // The id may be stored after the second upload has returned, so this polls every 20 ms for
        // up to five seconds.
        while (storedId() != "reg-3" && System.currentTimeMillis() < deadline) Thread.sleep(20)
        // One token refresh, called with shouldJumpLogin false, comes before the retry.
        assertEquals(listOf(false), account.refreshes)
        assertEquals(listOf("reg-3", "reg-3"), server.uploads)
        assertEquals("reg-3", storedId())

        // With the flag set to false, the same 3158 answer leads to neither a refresh nor a retry.
        // Only one upload is recorded.
        FlagHolder.flag = false
        val refused = FakeServer(3158)
        val otherAccount = FakeAccount(loggedIn = true)
        PushRegister(release, otherAccount, refused, Dispatchers.Unconfined).uploadRegisterId("reg-4")
        assertEquals(listOf("reg-4"), refused.uploads)
        assertTrue(otherAccount.refreshes.isEmpty())
    }
}
