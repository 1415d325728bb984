/*
 * Drives CardIpcHandler with string requests as the UI process sends them, and checks through a
 * recording CardsService which card operations arrive and with what arguments. Each test builds a
 * new handler around its own recorder. The second test also registers two binders for the same
 * process, then checks which agent is left after the older binder reports its death.
 */
package app.core

import android.app.Application
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CardIpcHandlerTest {

    /**
     * Records each forwarded call as a string of the operation and its arguments, so one list
     * comparison checks both order and content; create and release are not recorded.
     */
    private class RecordingCards : CardsService {
        val calls = mutableListOf<String>()
        override fun create() {}
        override fun release() {}
        override fun preRefreshCards(supportForceUpdatePackages: List<String>) { calls += "preRefresh:$supportForceUpdatePackages" }
        override fun refreshCard(deviceId: String) { calls += "refresh:$deviceId" }
        override fun resumeCards(deviceIds: List<String>, visibleCount: Int, showPosition: String) {
            calls += "resume:$deviceIds,$visibleCount,$showPosition"
        }
        override fun pauseCards(deviceIds: List<String>, visibleCount: Int) { calls += "pause:$deviceIds,$visibleCount" }
        override fun relaunchProcess() { calls += "relaunch" }
    }

    /**
     * Keeps the death recipient instead of linking it, so a test can fire binderDied by hand at
     * the moment it chooses.
     */
    private class DyingBinder : Binder() {
        var recipient: IBinder.DeathRecipient? = null
        override fun linkToDeath(recipient: IBinder.DeathRecipient, flags: Int) { this.recipient = recipient }
    }

    @Test
    fun cardRequestsOfTheUiProcessReachTheCardsService() {
        val cards = RecordingCards()
        val handler = CardIpcHandler(cards)
        assertEquals("cached_cards_manage", handler.methodName)

        // The ids arrive as a JSON array in the argument, and the count and position arrive in the
        // extras; the expected entry resume:[a, b],2,3 shows the array decoded into a list and the
        // position passed on as a string.
        handler.process("resumeCards", "[\"a\",\"b\"]", Bundle().apply {
            putInt("showCardCount", 2)
            putString("showPosition", "3")
        }, 1)
        // With no extras the visible count is expected to be 0, as the entry pause:[a],0 shows.
        handler.process("pauseCards", "[\"a\"]", null, 1)
        handler.process("refreshCard", "a", null, 1)
        handler.process("refreshAllCard", "[\"pkg\"]", null, 1)
        // An unknown method name is expected to reach no service call.
        handler.process("unknown", "", null, 1)
        // Without a callback binder nothing is registered.
        handler.process("registerObserver", "", Bundle().apply { putString("CALL_PROCESS_NAME", "ui") }, 1)

        assertEquals(
            listOf("resume:[a, b],2,3", "pause:[a],0", "refresh:a", "preRefresh:[pkg]"),
            cards.calls
        )
    }

    /** A late death of a replaced binder leaves the newly registered agent in place. */
    @Test
    fun deathOfAReplacedBinderKeepsTheNewAgent() {
        val cards = RecordingCards()
        val handler = CardIpcHandler(cards)
        val oldBinder = DyingBinder()
        val newBinder = DyingBinder()
        // Resuming with no extras is expected to give count 0 and an empty position, as
        // resume:[],0, shows.
        handler.process("resumeCards", "[]", null, 1)
        handler.registerAgent(1, "ui", oldBinder)
        handler.registerAgent(1, "ui", newBinder)

        // Fires the old binder's recipient after it has been replaced; this must not remove the
        // agent registered with the new binder.
        oldBinder.recipient!!.binderDied()

        assertEquals(listOf("resume:[],0,"), cards.calls)
        assertSame(newBinder, handler.removeAgentByProcess("ui")!!.binder)
    }
}
