package app.core

import com.heytap.smarthome.iot.api.platform.inter.GetLanguageListener
import com.oplus.mydevices.smarthome.action.SmarthomeApi

/**
 * The :cards process's language-pack loader for LanguageRepository: the smart home SDK fetches
 * the pack of a region and language and gives back the path of its file. The SDK's manager takes
 * the region first.
 */
class DnsResultCallbackImpl(private val smarthomeApi: SmarthomeApi) : DnsResultCallback {

    override fun loadLanResource(
        region: String,
        lan: String,
        onSuccess: (String) -> Unit,
        onError: (Int, String) -> Unit
    ) {
        smarthomeApi.initSdk()
        smarthomeApi.ioTDeviceManagerApiNew.getLanguageFilePath(region, lan, object : GetLanguageListener {
            override fun onSuccess(filePath: String) {
                onSuccess.invoke(filePath)
            }

            override fun onError(code: Int, msg: String) {
                onError.invoke(code, msg)
            }
        })
    }
}
