/*
 * Builds and shows a status capsule for connected earbuds, and decides whether a reconnect dialog
 * may be posted. showCapsule checks the MAC, the model and the battery array, then applies two
 * time gates. It then turns the data into a JSON string through getCapsuleJsonString and hands it
 * to manager.coreSeedlingAction inside manager.scope. startActivityForBackLink does one of three
 * things: it falls back to a capsule in game mode, stops when isDiscoveryActivityIsShowing returns
 * true, or posts a message to manager.handler and stamps AirpodsManager.backLinkDialogShowTime.
 * showCapsule later reads that stamp to keep capsules clear of the dialog, while
 * lastShowCapsuleTime is kept per instance across calls.
 */
package com.heytap.mydevices.core.device.airpods

import android.app.ActivityManager
import android.content.Context
import android.text.TextUtils
import app.core.AddressMasker
import app.core.BluetoothNameUtils
import app.core.DeviceIconProvider
import app.core.Logger2
import app.core.StringRes
import com.google.gson.Gson
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.common.utils.DisplayUtils
import com.heytap.mydevices.core.bluetooth.AirpodsUtilsHolder
import com.heytap.mydevices.core.bluetooth.OplusBluetoothAdapterWrapper
import com.oplus.mydevices.domain.entities.linkage.CapsuleType
import kotlinx.coroutines.launch

class AirpodsCapsuleHelper(private val manager: AirpodsManager) {
    /**
     * Wall-clock time of the last capsule that passed both gates in showCapsule. It starts at
     * zero, so the first call always passes the 2-second check.
     */
    private var lastShowCapsuleTime: Long = 0L

    /**
     * 生成胶囊展示用的JSON字符串
     */
    private fun getCapsuleJsonString(
        macAddress: String,
        deviceModel: String,
        productName: String,
        batteryLevelArray: IntArray?,
        needShowLowBatteryCapsuleWhenOneSidePowerIsTooLow: Boolean,
        reConnect: Boolean
    ): String {
        // Returns an empty string instead of throwing, and showCapsule treats an empty result as
        // failure. This method itself reads only indexes 0 to 2, but the whole array is passed on
        // to the AirpodsUtilsHolder checks.
        if (batteryLevelArray == null || batteryLevelArray.size < 6) {
            Logger2.warnTagged(TAG, "Invalid battery info for JSON generation")
            return ""
        }
        val context = BaseApplication
        val deviceIconProvider = DeviceIconProvider(context.context)
        val AirPodsUtils = AirpodsUtilsHolder
        // 判断是否为AirPods Max
        if (AirPodsUtils.isAirPodsMax(deviceModel)) {
            // 获取AirPods Max的电池信息
            val batteryInfoList = listOf(
                AirpodsDeviceInfo.BatteryInfo(
                    batteryType = "LEFT",
                    charge = false,
                    value = batteryLevelArray[0]
                )
            )
            // Falls back to the model string when the product name is null or empty, since
            // TextUtils.isEmpty accepts null.
            val mappedProduct = if (TextUtils.isEmpty(productName)) {
                deviceModel
            } else {
                productName
            }
            // In this branch the title holds the connected or low-battery text and the subtitle
            // holds the product. The branch below instead puts the product in the title on a
            // normal connection.
            var title = context.getStringRes(StringRes.connected)
            var capsuleType = CapsuleType.AIRPODS_MAX_CONNECTED.toString()
            // When the flag is set and isBatteryValid returns true, the address is recorded in the
            // manager with the current time before the low-battery capsule is built.
            if (needShowLowBatteryCapsuleWhenOneSidePowerIsTooLow && AirpodsUtilsHolder.isBatteryValid(
                    deviceModel, batteryLevelArray
                )
            ) {
                capsuleType = CapsuleType.LOW_BATTERY.toString()
                manager.addOrUpdateLowPowerAddress(macAddress, System.currentTimeMillis())
                Logger2.info(TAG, " show low battery $deviceModel")
                title = context.getStringRes(StringRes.lowBattery)
            }

            // showType is 1 for a reconnect and 2 otherwise, the same mapping connectMode uses
            // below.
            val deviceInfoBean = AirpodsDeviceInfo(
                batteryInfoList = batteryInfoList,
                capsuleType = capsuleType,
                deviceId = OplusBluetoothAdapterWrapper.md5Hash(macAddress),
                deviceModel = deviceModel,
                iconUri = deviceIconProvider.getCapsuleAirpodsIcon(2000, false),
                mac = macAddress,
                showType = if (reConnect) 1 else 2,
                subTitle = mappedProduct,
                title = title,
                videoUri = ""
            )

            // Gson uses the AirpodsDeviceInfo property names as the JSON keys.
            return Gson().toJson(deviceInfoBean)
        }

        // 左耳、右耳和充电盒的电池电量
        val batteryInfoList = listOf(
            AirpodsDeviceInfo.BatteryInfo(
                batteryType = "LEFT",
                charge = false,
                value = batteryLevelArray[0]
            ),
            AirpodsDeviceInfo.BatteryInfo(
                batteryType = "RIGHT",
                charge = false,
                value = batteryLevelArray[1]
            ),
            AirpodsDeviceInfo.BatteryInfo(
                batteryType = "BOX",
                charge = false,
                value = batteryLevelArray[2]
            )
        )
        // 根据产品名称和电池电量拼接胶囊操作文案
        val mappedProduct = if (TextUtils.isEmpty(productName)) {
            deviceModel
        } else {
            productName
        }

        val title: String
        // The two side strings are joined with no separator. If only the left side is ready, the
        // subtitle is the left string alone; if neither side is ready, the subtitle is empty.
        val sb = StringBuilder()
        var connectMode = 2
        val singleLeftEarbudReady = AirpodsUtilsHolder.isLeftEarbudReady(batteryLevelArray)
        // Left readiness comes from isLeftEarbudReady and right readiness from
        // isRightBudBatteryValid, both read from the same array.
        val singleRightEarbudReady = AirpodsUtilsHolder.isRightBudBatteryValid(batteryLevelArray)
        if (singleLeftEarbudReady) {
            sb.append(context.getFormattedString(StringRes.leftBatteryFormat,
                batteryLevelArray[0]))
        }
        sb.append(if (singleRightEarbudReady) context.getFormattedString(StringRes.rightBatteryFormat,
            batteryLevelArray[1]) else "")
        var subTitle = sb.toString()
        var capsuleType = CapsuleType.CONNECTED.toString()

        // In the low-battery case the product moves to the subtitle and the per-side battery text
        // built above is dropped. Otherwise the product becomes the title and the battery text
        // stays as the subtitle.
        if (needShowLowBatteryCapsuleWhenOneSidePowerIsTooLow && AirpodsUtilsHolder.isBatteryValid(
                deviceModel, batteryLevelArray
            )
        ) {
            manager.addOrUpdateLowPowerAddress(macAddress, System.currentTimeMillis())
            capsuleType = CapsuleType.LOW_BATTERY.toString()
            Logger2.info(TAG, " show low battery $deviceModel")
            title = context.getStringRes(StringRes.lowBattery)
            subTitle = mappedProduct
        } else {
            title = mappedProduct
        }

        // connectMode starts at 2 and becomes 1 only on a reconnect.
        if (reConnect) {
            connectMode = 1
        }

        // rule: 根据是否为AirPods Pro而选择相应的图标类型
        val deviceInfoBean = AirpodsDeviceInfo(
            batteryInfoList = batteryInfoList,
            capsuleType = capsuleType,
            deviceId = OplusBluetoothAdapterWrapper.md5Hash(macAddress),
            deviceModel = deviceModel,
            iconUri = deviceIconProvider
                .getCapsuleAirpodsIcon(1,
                    AirPodsUtils.isAirPodsPro(deviceModel)),
            mac = macAddress,
            showType = connectMode,
            subTitle = subTitle,
            title = title,
            videoUri = ""
        )

        return Gson().toJson(deviceInfoBean)
    }

    // 游戏模式、锁屏或特定页面在前台时不弹窗
    fun isDiscoveryActivityIsShowing(): Boolean {
        try {
            val context = BaseApplication
            if (AirpodsUtilsHolder.isGameMode(context.context)) {
                Logger2.info(TAG, "Now in game mode, no pop-ups")
                return true
            }

            if (DisplayUtils.isKeyguardLocked(context.context)) {
                Logger2.info(TAG, "The screen is currently locked, no pop-up window")
                return true
            }

            val activityManager =
                context.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Requests at most one task, the top one.
            val runningTasks = activityManager.getRunningTasks(1)

            // 获取当前 Activity 的类名
            if (!runningTasks.isEmpty()) {
                val currentTopActivityClassName =
                    runningTasks[0].topActivity?.className ?: "wrong"

                Logger2.info(TAG, "top activity $currentTopActivityClassName")
            }

            // Uses exact string equality against each fully qualified name.
            for (className in DISABLE_POP_UP_DIALOG) {
                if (!runningTasks.isEmpty() && runningTasks[0].topActivity?.className == className) {
                    Logger2.info(TAG, "current activity is top , dont not show dialog ! $className")
                    return true
                }
            }
        } catch (e: Exception) {
            Logger2.errorTagged(
                TAG, "isDiscoveryActivityIsShowing: Exception occurred while checking running tasks", e
            )
        }

        return false
    }


    fun showCapsule(
        mac: String,
        deviceModel: String,
        deviceName: String,
        batteryLevelArray: IntArray?,
        needShowLowBatteryCapsuleWhenOneSidePowerIsTooLow: Boolean,
        reconnect: Boolean = false
    ) {
        // Messages with what 1 are cancelled before any check runs, so even a call rejected below
        // clears them.
        manager.handler.removeMessages(1)
        if (TextUtils.isEmpty(mac) || TextUtils.isEmpty(deviceModel)) {
            Logger2.warnTagged(TAG, "Invalid params for showCapsule ")
            return
        }
        if (batteryLevelArray == null || batteryLevelArray.size < 6) {
            Logger2.warnTagged(TAG, "Invalid battery info for capsule display")
            return
        }

        // This gate also applies to reconnects. For example, with a dialog posted at t=0, a
        // capsule requested at 5000 ms is dropped and one at 8000 ms passes.
        if (System.currentTimeMillis() - AirpodsManager.backLinkDialogShowTime < SHOW_CAPSULE_LIMIT_WITH_BACKLINK_DIALOG) {
            Logger2.warnTagged(TAG, "The pop-up window is too close to the backlink dialog, so the capsule will not pop up.")
            return
        }
        // Reconnects skip the debounce. For example, after a capsule at 10000 ms, a normal request
        // at 11500 ms is dropped because 1500 is less than 2000.
        if (!reconnect && System.currentTimeMillis() - lastShowCapsuleTime < SHOW_CAPSULE_LIMIT) {
            Logger2.warnTagged(TAG, "The time of the last capsule display is too close, so the anti-shake function will not display it.")
            return
        }
        // The timestamp is set before the JSON is built, so a failed build below still starts the
        // 2-second window.
        lastShowCapsuleTime = System.currentTimeMillis()
        val capsuleJson = getCapsuleJsonString(
            mac,
            deviceModel,
            deviceName,
            batteryLevelArray,
            needShowLowBatteryCapsuleWhenOneSidePowerIsTooLow,
            reconnect
        )
        if (capsuleJson.isEmpty()) {
            Logger2.warnTagged(TAG, "Failed to generate capsule JSON")
            return
        }

        // Display runs asynchronously in manager.scope, and this method returns before the result
        // arrives. The callback only logs the outcome.
        manager.scope.launch {
            // The log masks the device name and replaces every raw MAC in the JSON with its masked
            // form.
            Logger2.info(TAG, "showCapsule with device: ${AddressMasker.mask(deviceName)} , ${capsuleJson.replace(mac, AddressMasker.mask(mac))}")
            manager.coreSeedlingAction.showCapsule(capsuleJson) { intent: String, flag: Int, isSuccess: Boolean ->
                Logger2.debug(TAG, "showCapsule callback: intent=$intent, flag=$flag, isSuccess=$isSuccess")
                if (isSuccess) {
                    Logger2.info(TAG, "Capsule shown successfully")
                } else {
                    Logger2.warnTagged(TAG, "Failed to show capsule")
                }
            }
        }
    }

    fun startActivityForBackLink(deviceAndModel: BluetoothDeviceAndModel?, batteryLevelArray: IntArray?) {
        // Clears pending messages with what 1 and what 2 before deciding whether to post.
        manager.handler.removeMessages(1)
        manager.handler.removeMessages(2)
        if (AirpodsUtilsHolder.isGameMode(BaseApplication.context)) {
            Logger2.info(TAG, "Now in game mode, no pop-ups for back link ,try showCapsule")
            // If deviceAndModel is null, nothing is shown. reconnect defaults to false, so this
            // fallback is still subject to both time limits.
            deviceAndModel?.let {
                showCapsule(
                    deviceAndModel.bluetoothDevice.address,
                    deviceAndModel.deviceModel,
                    BluetoothNameUtils.getDisplayName(deviceAndModel.bluetoothDevice).orEmpty(),
                    batteryLevelArray,
                    true)
            }
            return
        }
        if (isDiscoveryActivityIsShowing()) {
            Logger2.info(TAG, "started backLink AirpodsDiscoveryActivity faild! already some activity on top ! ")
            return
        }
        // msg.obj may be null because deviceAndModel is nullable.
        val msg = manager.handler.obtainMessage()
        msg.what = AirpodsManager.BACK_LINK_DIALOG_TYPE
        msg.obj = deviceAndModel
        manager.handler.sendMessage(msg)
        // Stamped after the message is sent, so showCapsule drops capsules for the next 8000 ms.
        AirpodsManager.backLinkDialogShowTime = System.currentTimeMillis()
        Logger2.info(TAG, "startActivityForBackLink for handle msg ")
    }

    companion object {
        private const val TAG = "AirpodsCapsuleHelper"

        // 防抖限制2秒
        private const val SHOW_CAPSULE_LIMIT = 2000L
        /**
         * Minimum gap in milliseconds between a reconnect dialog and a capsule.
         */
        private const val SHOW_CAPSULE_LIMIT_WITH_BACKLINK_DIALOG = 8000L

        /**
         * Fully qualified activity class names. When one of them is the top activity, pop-ups are
         * held back.
         */
        private val DISABLE_POP_UP_DIALOG = listOf(
            "com.oplus.pantaconnect.appcore.connect.ui.DeviceConnectDialogActivity",
            "com.heytap.mydevices.core.ui.apple.AirpodsDiscoveryActivity",
            "com.oplus.pantaconnect.appcore.devicediscovery.ui.DialogActivity",
            "com.oplus.melody.component.discovery.DiscoveryDialogActivity",
            "com.oplus.melody.app.discovery.DiscoveryDialogActivity",
            "com.oplus.camera.Camera")
    }
}
