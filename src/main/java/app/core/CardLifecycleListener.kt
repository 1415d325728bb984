/*
 * Callbacks in two groups: host activity create, resume, pause and destroy by CardHost, and card
 * create, show, hide and destroy by widget code, the last three also given the card's device ids.
 */
package app.core

import com.oplus.mydevices.domain.entities.model.CardHost

/** Follows the quick-app cards and the activities of their hosts. */
interface CardLifecycleListener {
    fun onActivityCreate(cardHost: CardHost)

    fun onActivityDestroy(cardHost: CardHost)

    fun onResume(cardHost: CardHost)

    fun onPause(cardHost: CardHost)

    fun onCardCreate(widgetCode: String)

    fun onCardDestroy(widgetCode: String, deviceIdList: List<String>)

    fun onCardShow(widgetCode: String, deviceIdList: List<String>)

    fun onCardHide(widgetCode: String, deviceIdList: List<String>)
}
