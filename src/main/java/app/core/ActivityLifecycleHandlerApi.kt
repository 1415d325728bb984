package app.core

import com.oplus.mydevices.domain.entities.model.CardHost

/** What the quick-app cards do when an activity of their host is created, resumed, paused or destroyed. */
interface ActivityLifecycleHandlerApi {
    suspend fun handleActivityCreate(cardHost: CardHost)

    suspend fun handleResume(cardHost: CardHost)

    suspend fun handlePause(cardHost: CardHost)

    suspend fun handleActivityDestroy(cardHost: CardHost)
}
