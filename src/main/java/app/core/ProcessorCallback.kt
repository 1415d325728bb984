package app.core

import android.os.Bundle

/**
 * The "settings" channel of the core process: the UI process sends the card order
 * ("sort_change") and the hidden cards ("visible_change") as JSON lists of device ids.
 */
class ProcessorCallback(
    private val settingsManager: SettingsManagerApi,
) : RemoteProcessor {

    override fun process(params: String, args: String, extra: Bundle?, what: Int): String {
        when (params) {
            "sort_change" -> settingsManager.onOrderChange(args)
            "visible_change" -> settingsManager.onVisibleChange(args)
        }
        return ""
    }

    override fun getMethodName(): String {
        return "settings"
    }
}
