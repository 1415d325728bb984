/*
 * Checks how OperationRepository phrases requests to the core and reads its replies. CoreSide
 * records each request as "method/requestFrom/requestParam" and answers from a queue of replies,
 * in order.
 */
package com.oplus.mydevices.data

import android.app.Application
import android.os.Bundle
import app.core.UiIpcManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OperationRepositoryTest {

    /** Answers every request with the queued reply and records what was asked of the core. */
    private class CoreSide(private val replies: ArrayDeque<String?>) : UiIpcManager {
        /**
         * Requests in the order made, one per remoteRequest call.
         */
        val requests = mutableListOf<String>()
        override fun create() {}
        override fun release() {}
        override suspend fun remoteRequest(method: String?, requestFrom: String?, requestParam: String?, extras: Bundle?): Any? {
            requests += "$method/$requestFrom/$requestParam"
            // A null reply gives a Bundle without the key. removeFirst throws if the queue runs
            // out, so every test queues exactly one reply per request.
            return Bundle().apply { replies.removeFirst()?.let { putString("CALL_PROCESS_RESPONSE", it) } }
        }
    }

    @Test
    fun deleteFromHomeAsksTheCoreAndReturnsItsReply() = runBlocking {
        val core = CoreSide(ArrayDeque(listOf("{\"code\":0}")))

        val reply = OperationRepository(core).deleteDevice("dev-1")

        assertEquals("{\"code\":0}", reply)
        assertEquals(listOf("operation_manage/delete_device/dev-1"), core.requests)
    }

    @Test
    fun repliesAreReadAsTheCoreSentThem() = runBlocking {
        // Traced in order: delete with null gives "", setActive with "TRUE" gives true, connect
        // with "yes" gives false, connect with "true" gives true, and setActive with null gives
        // false.
        val core = CoreSide(ArrayDeque(listOf(null, "TRUE", "yes", "true", null)))
        val repository = OperationRepository(core)

        // A missing delete reply is empty; a boolean reply is true only for "true" in any case.
        assertEquals("", repository.deleteDevice("a"))
        assertTrue(repository.setActive("a"))
        assertFalse(repository.connect("a"))
        assertTrue(repository.connect("a"))
        assertFalse(repository.setActive("a"))
        assertEquals(
            listOf("delete_device", "set_active", "connect", "connect", "set_active"),
            core.requests.map { it.split("/")[1] },
        )
    }
}
