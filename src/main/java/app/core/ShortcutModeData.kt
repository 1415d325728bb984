package app.core

import com.google.gson.Gson
import com.oplus.mydevices.domain.entities.cards.ModeData
import com.oplus.mydevices.domain.entities.cards.Shortcut

/**
 * The modes of an enum-button shortcut: its current mode and the mode list, kept as JSON in
 * [Shortcut.stateData]. Null for other shortcuts and for a blank or unreadable stateData.
 */
fun Shortcut.getModeData(): ModeData? {
    if (style and Shortcut.STYLE_ENUM_BUTTON == 0) return null
    val json = stateData
    if (json.isNullOrBlank()) return null
    return try {
        Gson().fromJson(json, ModeData::class.java)
    } catch (e: Exception) {
        Logger2.logger.errorWithTag("Shortcut", "getModeData: unreadable stateData", e)
        null
    }
}
