/*
 * Card provider that claims every device of the com.realme.linkcn package and forwards detail and
 * control actions. A detail jump goes straight to the device details panel. A click turns a
 * command name into a numeric code and a JSON payload through the two companion tables. Both are
 * sent to the linkcn shortcuts content provider through the dispatcher.
 */
package app.core

import com.alibaba.fastjson.JSONObject
import com.heytap.mydevices.common.BaseApplication

class RealMeDeviceControl(private val cardEventDispatcher: QuickAppCardDispatcher) : BtCardProvider {

    override fun getPatterns(): Map<String, List<String>> {
        return mapOf("com.realme.linkcn" to listOf("*"))
    }

    override fun jumpToDetail(device: Device) {
        Logger2.logger.infoWithTag(TAG, "jumpDeviceDetail $device")
        QuickAppCardsUtils.navigateToDeviceDetailsPanel(BaseApplication.context, device)
    }

    /**
     * The code and the payload both come only from command; an unknown command gives a null code
     * and a null type.
     */
    override fun handleClick(device: Device, command: String, value: Any) {
        Logger2.logger.infoWithTag(TAG, "ctrlDevice ${device.myDeviceId} $command ${commandValues[command]} ${buildShortcutJson(device, command)}")
        cardEventDispatcher.dispatchProvider(
            "content://com.realme.linkcn.mydevice.shortcuts",
            "shortcut_click",
            BaseApplication.context,
            commandValues[command],
            buildShortcutJson(device, command)
        )
    }

    /**
     * E.g. SOUND_EFFECT_BALANCE yields shortcutId SOUND_EFFECT_BALANCE, type sound_effect, plus
     * the device id and MAC address, sent alongside code 2.
     */
    private fun buildShortcutJson(device: Device, shortcutId: String): String {
        val json = JSONObject()
        json.put("shortcutId", shortcutId)
        json.put("type", commandTypes[shortcutId])
        json.put("deviceId", device.myDeviceId)
        json.put("macAddress", device.macAddress)
        return json.toString()
    }

    companion object {
        private const val TAG = "RealMeDeviceControl"

        /**
         * Codes repeat across groups (1 is both NOISE_REDUCTION_CLOSE and
         * SOUND_EFFECT_LOW_SOUND_ENHANCE), so only the type from commandTypes in the payload tells
         * them apart.
         */
        private val commandValues = mapOf(
            "NOISE_REDUCTION_CLOSE" to "1",
            "NOISE_REDUCTION_TRANSPARENT" to "2",
            "NOISE_REDUCTION_WEAK" to "3",
            "NOISE_REDUCTION_STRONG" to "4",
            "NOISE_REDUCTION_OPEN" to "5",
            "NOISE_REDUCTION_NORMAL" to "9",
            "SOUND_EFFECT_LOW_SOUND_ENHANCE" to "1",
            "SOUND_EFFECT_BALANCE" to "2",
            "SOUND_EFFECT_BRIGHTNESS" to "3",
            "SOUND_EFFECT_PURE_RAW" to "4",
            "SOUND_EFFECT_PURE_VOICE" to "5",
            "SOUND_EFFECT_BASS_PURE" to "6",
            "SOUND_EFFECT_BASS_FAT" to "7"
        )

        /**
         * Holds the same keys as commandValues; a key missing here would send a code with no type.
         */
        private val commandTypes = mapOf(
            "NOISE_REDUCTION_CLOSE" to "noise_reduction",
            "NOISE_REDUCTION_TRANSPARENT" to "noise_reduction",
            "NOISE_REDUCTION_WEAK" to "noise_reduction",
            "NOISE_REDUCTION_STRONG" to "noise_reduction",
            "NOISE_REDUCTION_OPEN" to "noise_reduction",
            "NOISE_REDUCTION_NORMAL" to "noise_reduction",
            "SOUND_EFFECT_LOW_SOUND_ENHANCE" to "sound_effect",
            "SOUND_EFFECT_BALANCE" to "sound_effect",
            "SOUND_EFFECT_BRIGHTNESS" to "sound_effect",
            "SOUND_EFFECT_PURE_RAW" to "sound_effect",
            "SOUND_EFFECT_PURE_VOICE" to "sound_effect",
            "SOUND_EFFECT_BASS_PURE" to "sound_effect",
            "SOUND_EFFECT_BASS_FAT" to "sound_effect"
        )
    }
}
