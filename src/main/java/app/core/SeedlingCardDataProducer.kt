/*
 * Builds the display data for a seedling capsule card from a CapsuleInfo, either as a flat JSON
 * object or as a SeedlingCardData wrapped under "initData". Each field comes from a small helper
 * chosen by capsule type, and both builders call the same helpers. The icon is, where the host
 * service supports it, a file-provider URI for a cached copy of the capsule's .webp video.
 * Otherwise it is the device icon, found through the device registry and icon converter and then
 * shared the same way. pictureCache is the only mutable state: getVideoShareUri fills it and reads
 * it back on later calls while the cached file still exists.
 */
package app.core

import android.text.TextUtils
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.core.bluetooth.AirpodsUtilsHolder
import com.oplus.mydevices.domain.entities.cards.SeedlingCardData
import com.oplus.mydevices.domain.entities.device.BatteryType
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.linkage.CapsuleInfo
import com.oplus.mydevices.domain.entities.linkage.CapsuleType
import com.oplus.mydevices.domain.entities.linkage.CapsuleInfoKt
import com.oplus.pantanal.seedling.file.FileShareHelper
import org.json.JSONObject
import java.io.File

open class SeedlingCardDataProducer(
    private val deviceIconConverter: DeviceIconConverterApi,
    private val devicesManagerUsecase: DeviceRegistry,
    private val path: CachePathProvider,
) {
    /**
     * Maps a device id to the share URI and cache file of its copied video; entries are never
     * removed here, only skipped and overwritten once their file is gone.
     */
    private val pictureCache = HashMap<String, SeedlingDynamicPictureData>()

    /**
     * deviceId is put as-is, so a null id leaves that key out of the JSON, whereas
     * buildInitDataJson substitutes an empty string.
     */
    open fun buildCapsuleJson(capsuleInfo: CapsuleInfo): JSONObject {
        return JSONObject().apply {
            // Resolving the icon can copy a video into the cache folder and add a pictureCache
            // entry, so building the JSON has file side effects.
            put("icon", getSeedlingImageRes(capsuleInfo))
            put("primaryInfo", primaryInfo(capsuleInfo))
            put("secondaryInfo", secondaryInfo(capsuleInfo))
            put("buttonText", buttonText(capsuleInfo.capsuleType))
            put("isShowButton", isShowButton(capsuleInfo.capsuleType))
            put("deviceId", capsuleInfo.deviceId)
            put("capsuleType", capsuleInfo.capsuleType.typeName)
            put("buttonTextColor", buttonTextColorName(capsuleInfo.capsuleType))
            put("backgroundColor", backgroundColorName(capsuleInfo.capsuleType))
            put("batteryProgress", CapsuleInfoKt.getMinBatteryNum(capsuleInfo))
            put("capsuleInfoPrimaryText", capsulePrimaryText(capsuleInfo))
            put("progressColor", progressColor(capsuleInfo))
            put("isShowBattery", isShowBattery(capsuleInfo.capsuleType))
        }
    }

    /**
     * Computes the same fields as buildCapsuleJson through a SeedlingCardData, then nests the
     * toJson result under a single "initData" key.
     */
    open fun buildInitDataJson(capsuleInfo: CapsuleInfo): JSONObject {
        val card = SeedlingCardData(
            primaryInfo = primaryInfo(capsuleInfo),
            secondaryInfo = secondaryInfo(capsuleInfo),
            icon = getSeedlingImageRes(capsuleInfo),
            buttonText = buttonText(capsuleInfo.capsuleType),
            isShowButton = isShowButton(capsuleInfo.capsuleType),
            deviceId = capsuleInfo.deviceId.orEmpty(),
            capsuleType = capsuleInfo.capsuleType.typeName,
            buttonTextColor = buttonTextColorName(capsuleInfo.capsuleType),
            backgroundColor = backgroundColorName(capsuleInfo.capsuleType),
            batteryProgress = CapsuleInfoKt.getMinBatteryNum(capsuleInfo),
            capsuleInfoPrimaryText = capsulePrimaryText(capsuleInfo),
            progressColor = progressColor(capsuleInfo),
            isShowBattery = isShowBattery(capsuleInfo.capsuleType),
        )

        return JSONObject().apply {
            val json = toJson(card)
            put("initData", json)
        }
    }

    // VideoUri to Share Uri conversion
    // 1.Reuse the cached share uri if its file still exists
    // 2.Without a video URI, return empty
    // 3.If the cache file for the ID exists, share it directly
    // 4.Otherwise write the video URI to the cache file and share it, or return empty if that fails
    fun getVideoShareUri(capsuleInfo: CapsuleInfo): String {
        // A cached entry counts only while its file exists; if the file was deleted, the method
        // falls through and copies the video again.
        if (pictureCache.containsKey(capsuleInfo.deviceId) &&
            pictureCache[capsuleInfo.deviceId]?.file?.exists() == true
        ) {
            return pictureCache[capsuleInfo.deviceId]?.uri ?: ""
        }

        val videoUri = capsuleInfo.videoUri
        if (videoUri == null) {
            return ""
        }

        // The cache file is named after the device id, so each device has at most one copied
        // video, and a later capsule for the same device reuses it.
        val cacheFile = getCacheFile(capsuleInfo)
        if (cacheFile.exists()) {
            val uri = FileShareHelper.getShareFileUriByAuthority(
                cacheFile.absolutePath,
                BaseApplication.context,
                "com.oplus.mydevices.fileprovider"
            ).toString()

            pictureCache[capsuleInfo.deviceId.orEmpty()] = SeedlingDynamicPictureData(uri, cacheFile)
            return uri
        }

        // When the copy fails, the empty return makes getSeedlingImageRes fall back to the static
        // device icon.
        val result =
            UriBitmapUtils.saveProviderUriToFile(videoUri, BaseApplication.context, cacheFile);
        if (result) {
            val uri = FileShareHelper.getShareFileUriByAuthority(
                cacheFile.absolutePath,
                BaseApplication.context,
                "com.oplus.mydevices.fileprovider"
            ).toString()

            pictureCache[capsuleInfo.deviceId.orEmpty()] = SeedlingDynamicPictureData(uri, cacheFile)
            return uri
        }

        return ""
    }

    fun getSeedlingImageRes(capsuleInfo: CapsuleInfo): String {
        // Example: a capsule with "clip.webp" on a host below the required version skips the video
        // and uses getSeedlingCardIcon; a supported host whose copy fails also ends there, because
        // url stays empty.
        var url = if (capsuleInfo.videoUri.isWebpVideo()) getVideoShareUri(capsuleInfo) else ""
        if (url.isEmpty()) {
            url = getSeedlingCardIcon(capsuleInfo)
        }
        Logger2.debugWithTag(TAG, "getSeedlingCardIcon, seedlingImageRes: $url")
        return url
    }

    fun getSeedlingCardIcon(capsuleInfo: CapsuleInfo): String {
        // AirPods models return the capsule's iconUri directly, without the registry lookup or a
        // file-provider URI.
        if (AirpodsUtilsHolder.isAirPods(capsuleInfo.deviceModel)) {
            Logger2.debugWithTag(TAG, "getSeedlingCardIcon, isAirpods, iconUri = ${capsuleInfo.iconUri}")
            return capsuleInfo.iconUri
        }
        var device = devicesManagerUsecase.findByDeviceId(capsuleInfo.deviceId)
        Logger2.debugWithTag(TAG, "getSeedlingCardIcon, capsuleInfo = $capsuleInfo  device = $device")
        // An unregistered device gets a temporary DeviceInfo built from the capsule's icon, so the
        // converter can still produce an icon file for it.
        if (device == null) {
            device = DeviceInfo(
                id = capsuleInfo.deviceId.orEmpty(),
                icon = capsuleInfo.iconUri,
                rawIcon = capsuleInfo.iconUri
            )
            Logger2.debugWithTag(
                TAG,
                "getSeedlingCardIcon, icon =${capsuleInfo.iconUri} rawIcon = ${capsuleInfo.iconUri}"
            )
        } else {
            Logger2.debugWithTag(TAG, "getSeedlingCardIcon,device != null")
            // For a device whose package is one of the two listed names and whose myDeviceId
            // matches the capsule, the capsule's icon replaces the device pictures, and the
            // returned DeviceInfo is flagged before conversion.
            if ((device.deviceAppPackage == Companion.PACKAGE_NAME_REAL_ME_LINK || device.deviceAppPackage == "com.heytap.mydevices")
                && device.myDeviceId == capsuleInfo.deviceId
            ) {
                device.setDevicePictureUrl(capsuleInfo.iconUri)
                device.setRawDevicePictureUrl(capsuleInfo.iconUri)
                device.setIsSeedingCardDataIcon(true)
                Logger2.debugWithTag(TAG, "getSeedlingCardIcon, PACKAGE_NAME_REAL_ME_LINK")
            }
        }

        val deviceIconFile = deviceIconConverter.getIconFile(device);
        val shareUri = deviceIconFile?.let {
            FileShareHelper.getShareFileUriByAuthority(
                it.absolutePath, BaseApplication.context, "com.oplus.mydevices.fileprovider"
            ).toString()
        } ?: ""
        // When the converter yields no file, a bundled asset path is returned, so the icon is
        // never empty.
        return shareUri.ifEmpty {
            "assets/images/default_device_icon.svg"
        }
    }

    /**
     * The connected types put the capsule title into the formatted string; any other type not
     * listed shows the subtitle unchanged.
     */
    open fun primaryInfo(capsuleInfo: CapsuleInfo) = when (capsuleInfo.capsuleType) {
        CapsuleType.LOW_BATTERY -> {
            BaseApplication.context.getString(R.string.low_battery_format)
        }

        CapsuleType.CONNECT -> {
            BaseApplication.context.getString(R.string.capsule_pair)
        }

        CapsuleType.CONNECTED, CapsuleType.AIRPODS_MAX_CONNECTED -> {
            BaseApplication.context.getString(R.string.capsule_pair_successfully, capsuleInfo.title)
        }

        else -> capsuleInfo.subTitle
    }

    /**
     * CONNECTED shows left and right earbud battery text, AIRPODS_MAX_CONNECTED shows the subtitle
     * or "", and every other type shows the title.
     */
    open fun secondaryInfo(capsuleInfo: CapsuleInfo) =
        when (capsuleInfo.capsuleType) {
            CapsuleType.CONNECTED -> {
                connectedBatteryInfo(capsuleInfo)
            }

            CapsuleType.AIRPODS_MAX_CONNECTED -> {
                subTitleOrEmpty(capsuleInfo)
            }

            else -> {
                capsuleInfo.title
            }
        }

    /**
     * Only CONNECT and SET_ACTIVE get button text; the two color helpers below follow the same
     * split and return names, not color values.
     */
    fun buttonText(capsuleType: CapsuleType) = when (capsuleType) {
        CapsuleType.CONNECT -> {
            BaseApplication.context.getString(R.string.capsule_connect)
        }

        CapsuleType.SET_ACTIVE -> {
            BaseApplication.context.getString(R.string.capsule_set_active)
        }

        else -> ""
    }


    fun buttonTextColorName(capsuleType: CapsuleType) = when (capsuleType) {
        CapsuleType.CONNECT -> {
            "coui_color_white"
        }

        CapsuleType.SET_ACTIVE -> {
            "active_button_text_color"
        }

        else -> ""
    }

    fun backgroundColorName(capsuleType: CapsuleType) = when (capsuleType) {
        CapsuleType.CONNECT -> {
            "couiColorPrimary"
        }

        CapsuleType.SET_ACTIVE -> {
            "active_button_background_color"
        }

        else -> ""
    }

    fun isShowButton(capsuleType: CapsuleType): Boolean {
        return when (capsuleType) {
            CapsuleType.CONNECT -> {
                true
            }

            else -> false
        }
    }

    /**
     * Example: a CONNECTED capsule whose minimum battery is 10 gets the first color and one at 11
     * gets the second; LOW_BATTERY always gets the first, whatever the level.
     */
    fun progressColor(capsuleInfo: CapsuleInfo): String {
        return if (capsuleInfo.capsuleType == CapsuleType.LOW_BATTERY || CapsuleInfoKt.getMinBatteryNum(capsuleInfo) <= 10) {
            "#EB3B2F"
        } else {
            "#52FF00"
        }
    }

    fun isShowBattery(capsuleType: CapsuleType): Boolean {
        return when (capsuleType) {
            CapsuleType.LOW_BATTERY,
            CapsuleType.CONNECTED,
            CapsuleType.AIRPODS_MAX_CONNECTED -> {
                true
            }

            else -> false
        }
    }

    /**
     * For connected types the minimum battery becomes the primary text, which is "" when that
     * value is outside 1..100 (for example 0); other types reuse primaryInfo.
     */
    open fun capsulePrimaryText(capsuleInfo: CapsuleInfo): String {
        return when (capsuleInfo.capsuleType) {
            CapsuleType.CONNECTED, CapsuleType.AIRPODS_MAX_CONNECTED -> {
                CapsuleInfoKt.getMinBatteryNum(capsuleInfo).formatBatteryPercent()
            }

            else -> {
                primaryInfo(capsuleInfo)
            }
        }
    }

    /**
     * Keeps only LEFT and RIGHT entries with values in 1..100 and takes the last of each. Example:
     * [LEFT 80, RIGHT 0, RIGHT 60] drops RIGHT 0 and gives the left-right format with 80 and 60.
     * Only a valid left gives the left-only format, and no valid entry gives "".
     */
    fun connectedBatteryInfo(capsuleInfo: CapsuleInfo): String {
        val batteryInfoList = capsuleInfo.batteryInfoList
        if (batteryInfoList.isNullOrEmpty()) {
            Logger2.warnTagged(TAG, "getConnectedBatteryInfo, capsuleInfo is null")
            return ""
        }

        val batteryList = batteryInfoList.filter {
            it.batteryType == BatteryType.LEFT || it.batteryType == BatteryType.RIGHT
        }.filter { it.value in 1..100 }

        val left = batteryList.findLast { it.batteryType == BatteryType.LEFT }
        val right = batteryList.findLast { it.batteryType == BatteryType.RIGHT }

        return if (left != null && right != null) {
            BaseApplication.context.getString(
                R.string.battery_l_r_format,
                left.value.formatBatteryPercent(), right.value.formatBatteryPercent()
            )
        } else if (left == null && right != null) {
            BaseApplication.context.getString(R.string.battery_r_format, right.value.formatBatteryPercent())
        } else if (left != null && right == null) {
            BaseApplication.context.getString(R.string.battery_l_format, left.value.formatBatteryPercent())

        } else {
            ""
        }
    }

    open fun subTitleOrEmpty(capsuleInfo: CapsuleInfo): String {
        val subTile = capsuleInfo.subTitle
        return if (subTile.isNullOrEmpty() || TextUtils.isEmpty(subTile)) "" else subTile
    }

    /**
     * Returns "" outside 1..100 (for example 0 or 101), so callers get empty text instead of a bad
     * percentage; %d uses the default locale.
     */
    private fun Int.formatBatteryPercent(): String {
        return if (this in 1..100) {
            val percent = String.format("%d", this)
            BaseApplication.context.getString(R.string.battery_format, percent)
        } else {
            ""
        }
    }

    // Webp videos are only used when the seedling host service is new enough
    private fun String?.isWebpVideo(): Boolean {
        // Needs a non-empty string ending in ".webp" and a host service version code at or above
        // the fixed minimum; the version lookup runs only after the string checks pass.
        return this != null && this.isNotEmpty() && this.endsWith(".webp") &&
            AppUtils.getPackageVersionCode(BaseApplication.context, "com.oplus.pantanal.ums") >= 14000078L
    }


    /**
     * Creates the cache folder if it is missing (mkdir makes one level only) but not the file
     * itself; callers check exists() to tell a cached copy from a new path.
     */
    fun getCacheFile(capsuleInfo: CapsuleInfo): File {
        val folderPath = path.cachePath
        val folder = File(folderPath)
        if (!folder.exists()) {
            folder.mkdir()
        }
        return File(folderPath, "${capsuleInfo.deviceId}.webp")
    }

    /**
     * Keeps the share URI together with its file, so a cache entry can be checked by whether the
     * file still exists.
     */
    private data class SeedlingDynamicPictureData(
        val uri: String,
        val file: File
    )

    companion object {
        private const val TAG = "SeedlingCardBaseDataProducer"
        /**
         * Compared with the device's app package in getSeedlingCardIcon to decide whether the
         * capsule icon overrides the device pictures.
         */
        private const val PACKAGE_NAME_REAL_ME_LINK = "com.realme.linkcn"
    }
}
