package app.core

import android.net.Uri
import com.heytap.mydevices.common.BaseApplication

/**
 * Tells the quick-app card host that cards changed: one content change per card id on the
 * quick-app cards authority, so the host asks the provider for the card's data again.
 */
class CardNotificationManager {

    fun notifyCards(cardIds: List<String>) {
        Logger2.infoWithTag(TAG, "notifyCards: ${cardIds.size}")
        cardIds.forEach { notifyChange(it) }
    }

    fun notifyCardChanged(cardIds: List<String>) {
        Logger2.infoWithTag(TAG, "notifyCardChanged: $cardIds")
        cardIds.forEach { notifyChange(it) }
    }

    private fun notifyChange(cardId: String) {
        val uri = Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(cardId).build()
        BaseApplication.context.contentResolver.notifyChange(uri, null)
    }

    companion object {
        private const val TAG = "CardNotificationManager"
        private const val AUTHORITY = "com.oplus.mydevices.authority.quickappcards"
    }
}
