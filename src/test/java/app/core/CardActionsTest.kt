/*
 * Checks that CardActions turns each card provider event into one call on its CardEventListener,
 * passing the id or ids and the position through unchanged.
 */
package app.core

import org.junit.Assert.assertEquals
import org.junit.Test

class CardActionsTest {
    /**
     * Each listener call appends one line, so the list shows both the order and the count of the
     * calls.
     */
    private val calls = mutableListOf<String>()

    private val listener = object : CardEventListener {
        override fun onCardsObserve(ids: List<String>, posi: String) { calls += "observe $ids $posi" }
        override fun onResume(id: String, posi: String) { calls += "resume $id $posi" }
        override fun onPause(id: String, posi: String) { calls += "pause $id $posi" }
        override fun onCardDestroy(id: String, posi: String) { calls += "destroy $id $posi" }
        override fun onCardSubscribed(id: String, posi: String) { calls += "subscribed $id $posi" }
        override fun onCardUnsubscribed(id: String, posi: String) { calls += "unsubscribed $id $posi" }
        override fun onCardCreate(id: String, posi: String) { calls += "create $id $posi" }
    }

    @Test
    fun eachProviderEventReachesItsLifecycleEvent() {
        val actions = CardActions(listener)
        actions.onCardShow("w", "1")
        actions.onCardTap("w", "1")
        actions.onCardClick("w", "1")
        actions.onCardExpose("w", "2")
        actions.onCardAction("w", "2")
        actions.onCardDismiss("w", "2")
        actions.onCardsDismiss(listOf("a", "b"), "3")
        // Show maps to create, tap to resume, click to pause, expose to subscribed, action to
        // unsubscribed, dismiss to destroy, and the batch dismiss to observe.
        assertEquals(
            listOf(
                "create w 1", "resume w 1", "pause w 1", "subscribed w 2", "unsubscribed w 2",
                "destroy w 2", "observe [a, b] 3"
            ),
            calls
        )
    }
}
