package app.core

/**
 * The launcher card events, by widget code and host position ("1", "2" widgets, "3" the card
 * list), as CardActions hands them on; CardsLifecycleManager serves it.
 */
interface CardEventListener {
    fun onCardsObserve(ids: List<String>, posi: String)

    fun onResume(id: String, posi: String)

    fun onPause(id: String, posi: String)

    fun onCardDestroy(id: String, posi: String)

    fun onCardSubscribed(id: String, posi: String)

    fun onCardUnsubscribed(id: String, posi: String)

    fun onCardCreate(id: String, posi: String)
}
