/*
 * Runs the account layer under Robolectric, where no account app is installed. It covers the
 * logout receiver registered through LogoutReceiverRegistry, AccountWrapper's empty answers, and
 * how AccountWrapper passes SDK codes to a Handler. With AccountSdk shadowed to report a signed-in
 * user, it also covers AccountWrapperExt's entity lookup.
 */
package com.heytap.msp.account

import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import org.robolectric.RuntimeEnvironment
import com.heytap.msp.account.receiver.AccountLogoutReceiver
import com.heytap.msp.bean.BizResponse
import com.heytap.msp.sdk.AccountSdk
import com.heytap.msp.sdk.base.callback.Callback
import com.heytap.usercenter.accountsdk.model.AccountEntity
import com.heytap.msp.account.receiver.LogoutReceiverRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountTest {
    /**
     * The context that every test here uses.
     */
    private val context: Application = RuntimeEnvironment.getApplication()

    @Test
    fun registeredReceiverAnswersOnlyTheLogoutBroadcast() {
        LogoutReceiverRegistry.register(context, AccountLogoutReceiver())

        // A login broadcast has a different action, so the receiver stays silent and no line
        // appears under its tag.
        context.sendBroadcast(Intent("com.oppo.usercenter.account_login"))
        // Broadcasts are delivered on the main looper, so the looper is run until idle before the
        // logs are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, ShadowLog.getLogsForTag("AccountReceiver").size)

        context.sendBroadcast(Intent("com.heytap.usercenter.account_logout"))
        shadowOf(Looper.getMainLooper()).idle()
        // The app's own manifest receiver (AccountReceiver) logs under the same tag; this one logs its line once.
        assertEquals(1, ShadowLog.getLogsForTag("AccountReceiver").count { it.msg == "account logout success" })
    }

    @Test
    fun withoutTheAccountAppQueriesGiveEmptyAnswersAndErrorCodesPassThrough() {
        val wrapper = AccountWrapper()
        assertFalse(wrapper.isLogin(context, null))
        assertEquals("", wrapper.getToken(context, null))
        assertNull(wrapper.getAccountEntity(context, null))

        // A non-zero SDK code reaches the handler as it is (only 0 is mapped to 40001000).
        val received = ArrayList<Message>()
        // Each message is copied because the looper recycles the original once handleMessage
        // returns, which would clear the fields of the stored message.
        val handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                received.add(Message.obtain(msg))
            }
        }
        wrapper.reqToken(context, handler, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(-1), received.map { it.what })
    }

    /**
     * The shadow replaces AccountSdk's static getAccountEntity. Listing com.heytap.msp.sdk as
     * instrumented lets Robolectric apply a shadow to that non-Android class.
     */
    @Test
    @Config(shadows = [SignedInAccountSdk::class], instrumentedPackages = ["com.heytap.msp.sdk"])
    fun aSignedInAccountsEntityIsReturnedButItsTokenIsNotLogged() {
        assertEquals("token-1", AccountWrapperExt.getAccountEntity().authToken)
        assertFalse(ShadowLog.getLogsForTag("AccountWrapperExt").any { "token-1" in it.msg })
    }

    /** The account SDK with a user signed in. */
    @Implements(AccountSdk::class)
    class SignedInAccountSdk {
        companion object {
            /**
             * JvmStatic makes this a static Java method, which Robolectric needs in order to match
             * the shadowed static method.
             */
            @JvmStatic
            @Implementation
            fun getAccountEntity(callback: Callback) {
                // Answers at once with code 0 and an entity that carries the ssoid and the token
                // the test then looks for.
                callback.callback(BizResponse(0, "", AccountEntity().apply { ssoid = "1"; authToken = "token-1" }))
            }
        }
    }
}
