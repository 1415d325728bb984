/*
 * Groups static helpers for the earbud feature: feature-mask decoding, system-property and device
 * checks, reading of battery and wear arrays, and per-address storage through
 * SharedPreferenceManager. Battery arrays hold levels at indices 0 to 2, and the status for each
 * level sits three indices higher. Stored records are kept in separate preference files keyed by
 * Bluetooth address: device info as Gson JSON, spatial audio status as a string, and the discovery
 * popup count and time as JSON. The discovery helpers work as a pair: incrementDiscoveryPopCount
 * records each popup, and isShowDiscoveryFromLimit reads that record to decide whether another
 * popup may be shown.
 */
package com.heytap.mydevices.core.bluetooth

import android.app.OplusActivityManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.OplusBluetoothDevice
import android.content.ComponentName
import android.content.ContentResolver
import android.content.Context
import android.media.AudioManager
import android.provider.Settings
import android.text.TextUtils
import app.core.SharedPreferenceManager
import app.core.Logger2
import app.core.OplusVersion
import com.google.gson.Gson
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.common.utils.DisplayUtils
import com.heytap.mydevices.core.device.airpods.DeviceInfo
import com.heytap.mydevices.core.device.airpods.DevicePopUpCntAndTime

/**
 * Declared abstract with every member in its companion, so all helpers are called on the class
 * name without an instance.
 */
abstract class AirpodsUtilsHolder {

    companion object {
        private val TAG = "AirpodsUtils"

        /**
         * Fields are filled in bit order by parseFeatureMask; supportsNoiseCancellation and
         * supportNoiseCancellation come from different bits.
         */
        data class FeatureSupportInfo(
            val supportsBatteryInfo: Boolean,
            val isHeadset: Boolean,
            val supportsNoiseCancellation: Boolean,
            val supportsAdaptiveNoise: Boolean,
            val supportsConversationAware: Boolean,
            val supportsWearDetection: Boolean,
            val supportsSpatialAudio: Boolean,
            val supportsCameraRemote: Boolean,
            val supportsLowBatteryNotify: Boolean,
            val supportNoiseCancellation: Boolean,
            val supportTransparencyMode: Boolean,
            val supportDoubleEarWear: Boolean,
            val supportOneEarState: Boolean
        ) {
            override fun toString(): String {
                return "FeatureSupportInfo(supportsBatteryInfo=$supportsBatteryInfo, isHeadset=$isHeadset" +
                        ", supportsNoiseCancellation=$supportsNoiseCancellation, supportsAdaptiveNoise=$supportsAdaptiveNoise" +
                        ", supportsConversationAware=$supportsConversationAware, supportsWearDetection=$supportsWearDetection" +
                        ", supportsSpatialAudio=$supportsSpatialAudio, supportsCameraRemote=$supportsCameraRemote" +
                        ", supportsLowBatteryNotify=$supportsLowBatteryNotify, supportNoiseCancellation=$supportNoiseCancellation" +
                        ", supportTransparencyMode=$supportTransparencyMode, supportDoubleEarWear=$supportDoubleEarWear" +
                        "supportOneEarState=$supportOneEarState)"
            }
        }

        // 按位解析功能掩码，0x1000 位不参与解析
        fun parseFeatureMask(mask: Int): FeatureSupportInfo {
            Logger2.logger.debugWithTag(TAG, "Parsing feature mask: $mask (0x${mask.toString(16)})")
            // Example: mask 0x2005 sets supportsBatteryInfo (0x1), supportsNoiseCancellation (0x4)
            // and supportOneEarState (0x2000), and every other field is false.
            return FeatureSupportInfo(
                (mask and 0x1) != 0,
                (mask and 0x2) != 0,
                (mask and 0x4) != 0,
                (mask and 0x8) != 0,
                (mask and 0x10) != 0,
                (mask and 0x20) != 0,
                (mask and 0x40) != 0,
                (mask and 0x80) != 0,
                (mask and 0x100) != 0,
                (mask and 0x200) != 0,
                (mask and 0x400) != 0,
                (mask and 0x800) != 0,
                (mask and 0x2000) != 0
            )
        }

        /**
         * Any value other than true, compared ignoring case, gives false; getSystemProperty
         * already falls back to the default, so this catch is a second guard.
         */
        fun isAirPodsSupported(): Boolean {
            return try {
                val prop = getSystemProperty("persist.bluetooth.airpods_support", "false")
                prop.equals("true", true)
            } catch (e: Exception) {
                Logger2.logger.warnWithThrowable(TAG, "Failed to check AirPods feature support, defaulting to false", e)
                false
            }
        }

        /**
         * 通过反射获取 SystemProperties
         */
        fun getSystemProperty(key: String, defaultValue: String): String {
            // android.os.SystemProperties is a hidden platform class, so it is reached by
            // reflection, and its static get is invoked with a null receiver; any failure, such as
            // a missing class or method, returns defaultValue.
            return try {
                val c = Class.forName("android.os.SystemProperties")
                val get = c.getMethod("get", String::class.java, String::class.java)
                get.invoke(null, key, defaultValue) as String
            } catch (e: Exception) {
                Logger2.logger.warnWithTag(TAG, "Failed to get system property: $key, using default: $defaultValue")
                defaultValue
            }
        }

        /**
         * Null or empty addresses are rejected before the adapter is touched; getRemoteDevice
         * throws IllegalArgumentException for a malformed address, which is caught and reported as
         * false, and a null adapter also gives false.
         */
        fun isAirpodsDevice(address: String?): Boolean {
            if (TextUtils.isEmpty(address)) {
                return false
            }

            return try {
                val device = getBluetoothAdapter()?.getRemoteDevice(address)
                device?.let {
                    OplusBluetoothDevice(it).checkIsAirpodsDevice()
                } ?: false
            } catch (e: IllegalArgumentException) {
                Logger2.logger.errorWithThrowable(TAG, "checkIsAirpodsDevice exception ", e)
                false
            }
        }

        /**
         * These are case-sensitive substring checks, so a name containing AirPods Pro or AirPods
         * Max also passes isAirPods.
         */
        fun isAirPods(headsetName: String?): Boolean {
            return headsetName?.contains("AirPods") ?: false
        }

        fun isAirPodsPro(headsetName: String?): Boolean {
            return headsetName?.contains("AirPods Pro") ?: false
        }

        fun isAirPods4(headsetName: String?): Boolean {
            return headsetName?.contains("AirPods 4") ?: false
        }

        fun isAirPodsMax(headsetName: String?): Boolean {
            return headsetName?.contains("AirPods Max") ?: false
        }


        /**
         * Returns null when the device has no Bluetooth adapter.
         */
        fun getBluetoothAdapter(): BluetoothAdapter? {
            val bluetoothManager =
                BaseApplication.context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            val adapter = bluetoothManager.adapter
            return if (adapter != null) adapter else null
        }

        /**
         * Compared by substring against the top package, so any package whose name contains one of
         * these entries also counts.
         */
        val excludedPackages: List<String> =
            listOf("com.market.heydemo", "com.oplus.heydemo", "com.oppo.marketdemo", "com.opposs.marketdemo")


        /**
         * When the top activity can't be found this returns false, so an unknown top app is never
         * excluded.
         */
        fun isExcludePackage(): Boolean {
            val componentName = getTopActivityComponent()
            if (componentName != null) {
                val pkg = componentName.packageName
                for (expkg in excludedPackages) {
                    if (pkg.contains(expkg)) {
                        Logger2.logger.warnWithTag(AirpodsUtilsHolder.TAG, "isExcludePackage, topPkgName: $pkg")
                        return true
                    }
                }
            }
            return false
        }

        /**
         * Example: a setting of 1 returns true at once; 0 with a full-screen top app returns true
         * unless that app is in excludedPackages; 0 without full screen returns false. A missing
         * setting reads as 0.
         */
        fun isGameMode(context: Context?): Boolean {
            if (context == null) {
                Logger2.logger.errorWithTag(TAG, "isGameMode context is null!")
                return false
            }
            val resolver: ContentResolver = context.contentResolver
            val value = Settings.Global.getInt(resolver, "a2dp_gamemode_value", 0)
            Logger2.logger.infoWithTag(TAG, "gameMode $value")
            when (value) {
                1 -> {
                    Logger2.logger.infoWithTag(TAG, "now is game mode")
                    return true
                }

                else -> {
                    if (DisplayUtils.isTopFullScreen()) {
                        if (isExcludePackage()) {
                            Logger2.logger.warnWithTag(TAG, "topIsFullscreen = true, exclude pkg, return false.")
                            return false
                        } else {
                            Logger2.logger.infoWithTag(TAG, "now is Top Full Screen")
                            return true
                        }
                    }
                }
            }
            return false
        }

        /**
         * Takes a non-null array; the level at index 0 must be above 0 and its status at index 3
         * must not be 4, so level 30 with status 4 gives false.
         */
        fun isLeftBudBatteryValid(battery: IntArray): Boolean {
            return battery[0] > 0 && battery[3] != 4
        }

        fun isRightBudBatteryValid(mainBattery: IntArray?): Boolean {
            return mainBattery != null && mainBattery[1] > 0 && mainBattery[4] != 4
        }

        fun isCaseBatteryValid(mainBattery: IntArray?): Boolean {
            return mainBattery != null && mainBattery[2] > 0 && mainBattery[5] != 4
        }

        fun isLeftEarbudReady(mainBattery: IntArray?): Boolean {
            return mainBattery != null && mainBattery[0] > 0 && mainBattery[3] != 4
        }

        /**
         * Reads the low nibble and the next nibble as two states that must both equal 2; 0x22
         * gives true, 0x21 fails the first test and 0x12 fails the second.
         */
        fun isDualConnected(status: Int): Boolean {
            if (status == -1) {
                return false
            }
            if ((status and 0xF) != 2) {
                return false
            } else if (((status shr 4) and 0xF) != 2) {
                return false
            } else {
                return true
            }
        }

        /**
         * True when either of the two low nibbles is 0; 0x20 gives true and 0x22 gives false,
         * while -1 is handled first and gives false.
         */
        fun hasAnyEarbudOff(status: Int): Boolean {
            if (status == -1) {
                return false
            }
            if ((status and 0xF) == 0) {
                return true
            } else if (((status shr 4) and 0xF) == 0) {
                return true
            } else {
                return false
            }
        }

        fun areBothEarbudsInEar(mainBattery: IntArray?): Boolean {
            // 添加空安全检查，防止访问不存在的索引或空引用时抛出异常
            if (mainBattery == null) {
                return false
            }
            if (mainBattery.size < 6) { // 检查数组长度是否足够
                return false
            }
            Logger2.logger.infoWithTag(TAG,"LEFT ${mainBattery[3]} , RIGHT ${mainBattery[4]}")
            // Only status 1 at both indices counts; statuses 1 and 1 give true, 1 and 2 give
            // false.
            return mainBattery[3] == 1 && mainBattery[4] == 1
        }

        /**
         * True as soon as any level differs from -1 or any status differs from 0. Indices up to 5
         * are read without a size check, so the array needs at least six entries.
         */
        fun hasAnyStatus(mainBattery: IntArray?): Boolean {
            if (mainBattery == null) {
                return false
            }
            return mainBattery[0] != -1 || mainBattery[1] != -1 || mainBattery[2] != -1 ||
                    mainBattery[3] != 0 || mainBattery[4] != 0 || mainBattery[5] != 0
        }


        /**
         * Falls back to close when the address is null or nothing is stored for it.
         */
        fun getSpatialAudioStatus(address: String?): String {
            var spatialAudioStatus = "close"
            if (address != null) {
                spatialAudioStatus = SharedPreferenceManager.getStringSuspend(
                    BaseApplication.context,
                    "SP_AIRPODS_SPATIAL_AUDIO",
                    address, "close"
                )
            }
            return spatialAudioStatus
        }

        /**
         * Save device info to SharedPreferences
         */
        fun saveDeviceInfo(address: String, jsonString: String) {
            SharedPreferenceManager.putString(
                BaseApplication.context,
                "SP_AIRPODS_DEVICE_INFO",
                address,
                jsonString
            )
        }

        /**
         * Returns null both when nothing is stored and when the JSON can't be parsed into
         * DeviceInfo, because the parse error is swallowed.
         */
        fun getDeviceInfo(address: String): DeviceInfo? {
            var deviceInfo: DeviceInfo? = null

            val json = SharedPreferenceManager.getStringSuspend(
                BaseApplication.context,
                "SP_AIRPODS_DEVICE_INFO",
                address, ""
            )
            if (json.isNotEmpty()) {
                try {
                    deviceInfo = Gson().fromJson(json, DeviceInfo::class.java)
                } catch (e: Exception) {
                }
            }

            return deviceInfo
        }

        fun saveSpatialAudioStatus(address: String, status: String) {
            SharedPreferenceManager.putString(
                BaseApplication.context,
                "SP_AIRPODS_SPATIAL_AUDIO",
                address,
                status
            )
        }

        /**
         * Inclusive range: 0 and 20 pass, while -1 and 21 fail.
         */
        fun isValidBatteryLevel(level: Int): Boolean {
            return level in 0..20
        }

        /**
         * Clears the whole popup preference file, so the counts for every address reset, not just
         * one.
         */
        fun clearDiscoveryPopCount() {
            SharedPreferenceManager.clear(
                BaseApplication.context,
                "SP_AIRPODS_DISCOVERY_POPCNT_TIME_ADDRESS"
            )
            Logger2.logger.infoWithTag(TAG," cleanDiscoveryPopCountAndTime ")
        }

        /**
         * A new record starts at count 0 with the current time, so the first call stores count 1;
         * lastTime is never updated here, so later calls only raise the count.
         */
        fun incrementDiscoveryPopCount(address: String?) {
            if (address != null) {
                var popInfo = getDiscoveryPopInfo(address)
                if (popInfo == null) {
                    popInfo = DevicePopUpCntAndTime(address, 0, System.currentTimeMillis())
                }
                popInfo.count += 1
                SharedPreferenceManager.putString(
                    BaseApplication.context,
                    "SP_AIRPODS_DISCOVERY_POPCNT_TIME_ADDRESS",
                    address,
                    Gson().toJson(popInfo)
                )
            } else {
                Logger2.logger.infoWithTag(TAG," address null ! ")
            }
        }

        /**
         * Gson returns null for empty JSON, so an address with nothing stored yields null.
         */
        fun getDiscoveryPopInfo(address: String?): DevicePopUpCntAndTime? {
            if (address == null) {
                return null
            }
            val json = SharedPreferenceManager.getStringSuspend(
                BaseApplication.context,
                "SP_AIRPODS_DISCOVERY_POPCNT_TIME_ADDRESS",
                address,
                ""
            )
            return Gson().fromJson(json, DevicePopUpCntAndTime::class.java)
        }

        /**
         * Example: count 2 with lastTime 5 hours ago returns false; count 2 with lastTime 25 hours
         * ago clears all stored counts and returns true; count 1 or no record returns true.
         */
        fun isShowDiscoveryFromLimit(address: String?): Boolean {
            val popInfo = getDiscoveryPopInfo(address)
            if (popInfo != null) {
                Logger2.logger.infoWithTag(TAG,"isShowDiscoveryFromLimit $popInfo")
                if (popInfo.count >= 2) {
                    if (System.currentTimeMillis() - popInfo.lastTime < (1000L * 60 * 60 * 24)) {
                        Logger2.logger.infoWithTag(TAG,"can't show discovery ${(System.currentTimeMillis() - popInfo.lastTime)/(1000L * 60 * 60)}${" m "}" )
                        return false
                    } else {
                        clearDiscoveryPopCount()
                    }
                }
            }
            return true
        }

        /**
         * Read from the device info file under a fixed key, with 1 as the default; nothing in this
         * class writes that key.
         */
        fun getWearStatus(): Int {

            return SharedPreferenceManager.getInt(
                BaseApplication.context,
                "SP_AIRPODS_DEVICE_INFO",
                "SP_AIRPODS_DEVICE_WEAR_STATUS",
                1
            )
        }

        /**
         * True when a checked level lies in (0, threshold]. With threshold 10, levels starting 8,
         * 50 give true for a non-Max name; for a Max name only index 0 is checked, so 50, 8 gives
         * false.
         */
        fun isBatteryValid(headsetName: String?, batteryLevels: IntArray?, threshold: Int = 10): Boolean {
            if (headsetName.isNullOrEmpty() || batteryLevels == null || batteryLevels.size < 6) {
                return false
            }

            if (!isAirPodsMax(headsetName)) {
                // 非 AirPods Max：检查前两个电量值
                return (batteryLevels[0] > 0 && batteryLevels[0] <= threshold ||
                        batteryLevels[1] > 0 && batteryLevels[1] <= threshold
                        )
            } else {
                // AirPods Max：只检查第一个电量值
                return (batteryLevels[0] > 0 && batteryLevels[0] <= threshold)
            }
        }

        /**
         * Returns one flag for each of indices 0 to 2. With threshold 20, non-Max levels 15, 30,
         * 10 and statuses 2, 2, 1 give 1, 0, 0. Invalid input returns all zeros.
         */
        fun getBatteryFlagsFromLevels(headsetName: String?, batteryLevels: IntArray?, threshold: Int = 20): IntArray {
            if (headsetName.isNullOrEmpty() || batteryLevels == null || batteryLevels.size < 6) {
                return intArrayOf(0, 0, 0)
            }

            // 电量在 (0, threshold] 内且对应状态为 2 时置位
            if (isAirPodsMax(headsetName)) {
                val leftPod = batteryLevels[0]
                val leftPodOk = leftPod > 0 && leftPod <= threshold && batteryLevels[3] == 2
                return if (leftPodOk) intArrayOf(1, 0, 0) else intArrayOf(0, 0, 0)
            } else {
                val flags = intArrayOf(0, 0, 0)
                val caseVal = batteryLevels[0]
                if (caseVal > 0 && caseVal <= threshold && batteryLevels[3] == 2) flags[0] = 1
                val leftVal = batteryLevels[1]
                if (leftVal > 0 && leftVal <= threshold && batteryLevels[4] == 2) flags[1] = 1
                val rightVal = batteryLevels[2]
                if (rightVal > 0 && rightVal <= threshold && batteryLevels[5] == 2) flags[2] = 1
                return flags
            }
        }

        /**
         * The top activity is queried only when OplusVersion reports a version above 0; otherwise,
         * or on any exception, this returns null.
         */
        fun getTopActivityComponent(): ComponentName? {
            var activityName: ComponentName? = null
            try {
                if (OplusVersion.getOplusOsVersion() > 0) {
                    val oplusActivityManager = OplusActivityManager()
                    activityName = oplusActivityManager.getTopActivityComponentName()
                }
            } catch (e: Exception) {
                Logger2.logger.errorWithThrowable(TAG," exception  ", e)
            }
            return activityName
        }

        /**
         * Returns false when the audio service or its spatializer is not available.
         */
        fun isSpatializerAvailable(): Boolean {
            val audioManager = BaseApplication.context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            val spatializer = audioManager?.spatializer
            return spatializer?.isAvailable ?: false
        }
    }
}
