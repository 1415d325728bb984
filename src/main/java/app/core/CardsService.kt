package app.core

import com.oplus.mydevices.domain.entities.contract.CoreContract

/** The device cards that device apps provide: refreshed, resumed and paused as they are shown. */
interface CardsService : CoreContract {
    fun preRefreshCards(supportForceUpdatePackages: List<String>)

    fun refreshCard(deviceId: String)

    fun resumeCards(deviceIds: List<String>, visibleCount: Int, showPosition: String)

    fun pauseCards(deviceIds: List<String>, visibleCount: Int)

    fun relaunchProcess()
}
