package app.core

import android.os.Bundle

/**
 * Relays the control panel's resume and pause, sent from the main process on the "host_event"
 * channel, to the smart home store. The resume carries the smart home device ids as a JSON list
 * under "key_smarthome_device_ids" and the host under "host".
 */
class HostLifecycleManager(private val smartHomeManager: SmartHomeManagerApi) {

    fun onPanelResume(extras: Bundle?) {
        val ids = extras?.getString(KEY_DEVICE_IDS)
            ?.let { JsonUtils.fromJson2(it, Array<String>::class.java) as? Array<*> }
            ?.filterIsInstance<String>()
            ?: emptyList()
        smartHomeManager.onPanelResume(ids, extras?.getString(KEY_HOST) ?: DEFAULT_HOST)
    }

    fun onPanelPause(extras: Bundle?) {
        smartHomeManager.onPanelPause(extras?.getString(KEY_HOST) ?: DEFAULT_HOST)
    }

    private companion object {
        const val KEY_DEVICE_IDS = "key_smarthome_device_ids"
        const val KEY_HOST = "host"
        const val DEFAULT_HOST = "3"
    }
}
