package com.oplus.mydevices

import android.app.Application
import android.os.Bundle
import app.core.UiIpcManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BlueToothProxyTest {

    /** Answers with the queued replies and records what was asked of the core. */
    private class CoreSide(private val replies: ArrayDeque<Any?>) : UiIpcManager {
        val requests = mutableListOf<String>()
        override fun create() {}
        override fun release() {}
        override suspend fun remoteRequest(method: String?, requestFrom: String?, requestParam: String?, extras: Bundle?): Any? {
            requests += "$method/$requestFrom/$requestParam"
            return replies.removeFirst()
        }
    }

    @Test
    fun deleteAsksTheCoreBluetoothProcessorToRemoveTheBondAndReturnsItsReply() = runBlocking {
        val reply = Bundle().apply { putString("CALL_PROCESS_RESPONSE", "{\"code\":0}") }
        val core = CoreSide(ArrayDeque(listOf(reply, null)))
        val proxy = BlueToothProxy(core, Dispatchers.Unconfined)

        assertEquals("{\"code\":0}", proxy.deleteDevice("md5-of-mac"))
        // No answer from the core gives null, which the delete manager treats as no response.
        assertNull(proxy.deleteDevice("other"))
        assertEquals(listOf("blue_tooth_manage/remove_bond/md5-of-mac", "blue_tooth_manage/remove_bond/other"), core.requests)
    }
}
