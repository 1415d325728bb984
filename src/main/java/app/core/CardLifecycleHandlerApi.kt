package app.core

import com.oplus.mydevices.domain.entities.model.CardHost

/** What happens when a quick-app card is created, shown, hidden or destroyed. */
interface CardLifecycleHandlerApi {
    suspend fun handleCardCreate(cardId: String)

    suspend fun handleCardShow(cardId: String, cardHost: CardHost, devices: List<String>)

    suspend fun handleCardHide(cardId: String, devices: List<String>)

    suspend fun handleCardDestroy(cardId: String, devices: List<String>)
}
