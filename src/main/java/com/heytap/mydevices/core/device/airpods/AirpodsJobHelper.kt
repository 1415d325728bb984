/*
 * Runs coroutine jobs that poll a Bluetooth headset for its model, battery, feature mask and wear
 * state. From those values it chooses between a capsule and a back-link panel, and it records
 * low-battery timestamps in the manager. Each job runs on manager.scope under one 3500 ms timeout,
 * and each polling loop waits 100 ms before every read. A loop returns once its value is usable or
 * once the cancel methods clear its flag. The device-info path reads battery, then model
 * (registering the back-link device), then feature mask, then runs the display logic and saves
 * JSON. The wear callback shares manager.lastAirpodsStatusIsAllInBox with that path, so a capsule
 * appears only on the change away from all-in-box.
 */
package com.heytap.mydevices.core.device.airpods

import android.bluetooth.BluetoothDevice
import android.bluetooth.OplusBluetoothDevice
import app.core.Logger2
import app.core.BluetoothNameUtils
import app.core.masked
import com.google.gson.Gson
import com.heytap.mydevices.core.bluetooth.AirpodsStatusObserver
import com.heytap.mydevices.core.bluetooth.AirpodsUtilsHolder
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * The manager provides the coroutine scope, capsuleHelper, the low-power address timestamps and
 * the back-link device list that every method here reads or updates.
 */
class AirpodsJobHelper(private val manager: AirpodsManager) {

    companion object {
        private const val TAG = "AirpodsJobHelper"
        /**
         * Every loop sleeps before it reads, so the first read happens at 100 ms. Loops in one job
         * run one after another, and together they fit about 35 reads into the shared timeout.
         */
        private const val DELAY_NORMAL_TIME = 100L

        /**
         * The timeout covers the whole job, not each loop, so slow early loops leave less time for
         * later ones.
         */
        private const val GETBATTERY_TIMEOUT = 3500L
    }

    /**
     * The flag is written by the public start and cancel methods and read inside coroutines. When
     * it is false, each polling loop returns its last read instead of waiting for a usable value.
     */
    @Volatile
    private var getDeviceInfoFlag = false
        private var getDeviceInfoJob: Job? = null

    private var firstBondJobFlag = false
        private var getFirstBondJob: Job? = null

    /**
     * The flag is cleared before the job is cancelled, so a loop that is still running returns at
     * its next check instead of polling on.
     */
    fun cancelFirstBond() {
        Logger2.info(TAG, " cancelFirstBond ")
        firstBondJobFlag = false
        getFirstBondJob?.cancel()
    }

    fun cancelGetDeviceInfo() {
        Logger2.info(TAG, " cancelGetBattery ")
        getDeviceInfoFlag = false
        getDeviceInfoJob?.cancel()
    }

    fun registeWearCallback() {
        Logger2.info(TAG, "registeWearCallback")
        // onBatteryLevelChanged and onWearStatusChanged act on observer events. onNoiseModeChanged
        // does nothing.
        AirpodsStatusObserver.getInstance().addCallback(object : AirpodsStatusObserver.StatusCallback {

            // Only devices that pass checkIsAirpodsDevice are handled. A true isBatteryValid
            // result is treated as the low-battery case, here and in the other two callers.
            override fun onBatteryLevelChanged(device: BluetoothDevice?, batteryInfo: IntArray?) {
                if (device != null) {
                    var oplusBluetoothDevice = OplusBluetoothDevice(device)
                    var deviceModel = oplusBluetoothDevice.deviceModel
                    if (oplusBluetoothDevice.checkIsAirpodsDevice()) {
                        printBattery(batteryInfo)

                        val isLowBatteryForCapsule = AirpodsUtilsHolder.isBatteryValid(deviceModel, batteryInfo)
                        Logger2.info(TAG, "isLowBatteryForCapsule $isLowBatteryForCapsule")
                        if (isLowBatteryForCapsule) {
                            // When the manager refuses a repeat notification, the method returns
                            // without touching the stored timestamp, so the earlier show time
                            // stays in place.
                            if (!manager.isCanNotifyLowPower(device.address)){
                                Logger2.errorTagged(TAG, "already show lowpower showCapsule , do not show again  " + device.address?.masked())
                                return
                            }
                            manager.addOrUpdateLowPowerAddress(device.address, System.currentTimeMillis())
                            manager.capsuleHelper.showCapsule(device.address, deviceModel, (BluetoothNameUtils.getDeviceName(device) ?: ""), batteryInfo, true, true) // 仪表盘电量低显示
                        } else {
                            Logger2.info(TAG, "battery callback , is not lowPower now ,update it  " + device.address?.masked())
                            // Writing 0 replaces the earlier timestamp for this address, which
                            // marks it as not low.
                            manager.addOrUpdateLowPowerAddress(device.address, 0L)
                        }
                    }
                }
            }

            // Events for devices missing from the back-link list are dropped; only
            // startGetDeviceInfo adds to that list. Example: the last state is all-in-box and the
            // event is (0,1), so the capsule shows and the flag turns false. Then (0,0) shows
            // nothing. Then (1,1) sets the flag true again.
            override fun onWearStatusChanged(device: BluetoothDevice?, leftStatus: Int, rightStatus: Int) {
                if (device != null) {
                    if (manager.getBackLinkDevice(device.address) == null) {
                        Logger2.info(TAG, "The device currently experiencing ear changes is not a connected device")
                        return
                    }
                    Logger2.info(TAG, "onWearStatusChangedCallback $leftStatus  $rightStatus")
                    if (manager.lastAirpodsStatusIsAllInBox && (leftStatus == 0 || rightStatus == 0)) {
                        manager.lastAirpodsStatusIsAllInBox = false
                        Logger2.info(TAG, "There are changes in wearing")
                        val oplusDevice = OplusBluetoothDevice(device)
                        val modelFinal = oplusDevice.deviceModel
                        // Battery is read fresh from the device at event time, not taken from any
                        // earlier job.
                        val batteryInfo = oplusDevice.batteryInfo
                        manager.capsuleHelper.showCapsule(device.address, modelFinal, (BluetoothNameUtils.getDeviceName(device) ?: ""), batteryInfo, false)

                    }

                    if (leftStatus != 0 && rightStatus != 0) {
                        manager.lastAirpodsStatusIsAllInBox = true
                    }
                }
            }

            override fun onNoiseModeChanged(device: BluetoothDevice?, mode: Int) {
            }
        })
        Logger2.info(TAG, " registeWearCallback ")
    }

    /**
     * The cancel method sets the flag false, so it must run before the flag is set true. In the
     * reverse order, the new job's loops would return at once.
     */
    fun startGetDeviceInfo(device: BluetoothDevice) {
        cancelGetDeviceInfo()
        this.getDeviceInfoFlag = true
        Logger2.info(TAG, " ready to get battery info ! ")

        // The job is stored so that cancelGetDeviceInfo, or the next start, can stop it.
        getDeviceInfoJob = manager.scope.launch {
            try {
                withTimeout(GETBATTERY_TIMEOUT) {

                    Logger2.info(TAG, " start getBatteryJob ")

                    val oplusDevice = OplusBluetoothDevice(device)
                    // Each step waits for the one before it, so time spent waiting for battery
                    // cuts into the time left for model, mask and wear polling.
                    val batteryInfo = getBatteryInfoForDeviceInfo(oplusDevice)
                    Logger2.info(TAG, " batteryInfo " + (batteryInfo ?: " batteryInfo is empty "))
                    printBattery(batteryInfo)

                    val deviceModel = getDeviceModelForDeviceInfo(oplusDevice)
                    var deviceAndModel: BluetoothDeviceAndModel? = null
                    // Only a known model is registered. This is what lets onWearStatusChanged
                    // later accept events for the device and lets the panel open.
                    if (deviceModel != null) {
                        Logger2.info(
                            TAG,
                            "add device " + deviceModel.masked() + " to listDeviceInfoBackLink" + " address " + (device.address?.masked() ?: "null")
                        )

                        deviceAndModel = BluetoothDeviceAndModel(device, deviceModel)
                        manager.addBackLinkDevices(deviceAndModel)
                    }

                    val extendFeatureMask = getExtendFeatureMask(oplusDevice)
                    handleDeviceShowLogic(device, oplusDevice, deviceModel, batteryInfo, extendFeatureMask, deviceAndModel)

                    // Saving happens only if every step above ends before the timeout, so a
                    // timeout leaves nothing stored.
                    saveDeviceInfoToNative(device, deviceModel, extendFeatureMask)

                }
            } catch (e: TimeoutCancellationException) {
                Logger2.errorTagged(TAG, " TimeoutCancellationException ")
            } catch (e: CancellationException) {
                Logger2.errorTagged(TAG, " CancellationException ")
            }
        }
    }

    /**
     * There is no try/catch here. A timeout ends the launched job as cancelled, which launch does
     * not report as a failure.
     */
    fun startGetFirstBondJob(device: BluetoothDevice?) {
        if (device == null) {
            Logger2.info(TAG, " startGetFirstBondJob device null ! ")
            return
        }
        cancelFirstBond()
        this.firstBondJobFlag = true

        getFirstBondJob = manager.scope.launch {
            withTimeout(GETBATTERY_TIMEOUT) {
                Logger2.info(TAG, " startGetFirstBondJob ")
                val oplusDevice = OplusBluetoothDevice(device)
                // Devices other than these leave before the show time is stamped.
                if (!oplusDevice.checkIsAirpodsDevice()) {
                    return@withTimeout
                }
                // The time is stored on the companion, so every holder of AirpodsManager sees the
                // same value.
                AirpodsManager.backLinkDialogShowTime = System.currentTimeMillis()
                Logger2.info(TAG, " startGetFirstBondJob " + AirpodsManager.backLinkDialogShowTime)

                // A null model, which comes only after cancellation cleared the flag, stops the
                // job before battery is read, so no low-power entry is written.
                val deviceModel = getDeviceModelUntilValid(oplusDevice) ?: return@withTimeout
                val batteryInfo = getBatteryInfoUntilValid(oplusDevice)

                Logger2.info(TAG, " batteryInfo " + (batteryInfo ?: " batteryInfo is empty "))
                printBattery(batteryInfo)

                handleLowBatteryShow(device, deviceModel, batteryInfo)
            }
        }
    }

    /**
     * Only records the low-power timestamp (current time or 0) and shows nothing.
     */
    private fun handleLowBatteryShow(device: BluetoothDevice, deviceModelFirstBond: String?, batteryInfo: IntArray?) {
        if (AirpodsUtilsHolder.isBatteryValid(deviceModelFirstBond, batteryInfo)) {
            manager.addOrUpdateLowPowerAddress(device.address, System.currentTimeMillis())
        } else {
            manager.addOrUpdateLowPowerAddress(device.address, 0L)
        }
    }

    /**
     * Returns the first non-null model. If the flag is cleared first, it returns the last read,
     * which may be null.
     */
    private suspend fun getDeviceModelForDeviceInfo(oplusDevice: OplusBluetoothDevice): String? {
        while (true) {
            delay(DELAY_NORMAL_TIME)

            val deviceModel = oplusDevice.deviceModel
            if (!getDeviceInfoFlag || deviceModel != null) {
                return deviceModel
            }
        }
    }

    private suspend fun getDeviceModelUntilValid(oplusDevice: OplusBluetoothDevice): String? {
        while (true) {
            delay(DELAY_NORMAL_TIME)
            val deviceModelForCapsule = oplusDevice.deviceModel
            if ((!firstBondJobFlag || deviceModelForCapsule != null)) {
                return deviceModelForCapsule
            }
        }
    }

    /**
     * Returns once hasAnyStatus accepts the array, or when the flag is cleared. In the second case
     * the result may be null, and the callers accept that.
     */
    private suspend fun getBatteryInfoForDeviceInfo(oplusDevice: OplusBluetoothDevice): IntArray? {
        while (true) {
            delay(DELAY_NORMAL_TIME)

            val battery = oplusDevice.batteryInfo
            if (battery != null) {
                Logger2.info(TAG, " battery get ... " + battery.size)
            }

            if (!getDeviceInfoFlag || AirpodsUtilsHolder.hasAnyStatus(battery)) {
                return battery
            }
        }
    }

    private suspend fun getBatteryInfoUntilValid(oplusDevice: OplusBluetoothDevice): IntArray? {
        while (true) {
            delay(DELAY_NORMAL_TIME)
            val battery = oplusDevice.batteryInfo
            if (battery != null) {
                Logger2.info(TAG, " battery get ... " + battery.size)
            }

            if (!firstBondJobFlag || AirpodsUtilsHolder.hasAnyStatus(battery)) {
                return battery
            }
        }
    }

    /**
     * Falls back to the model string "airpods" and an empty name. The object is serialized with
     * Gson and stored under the device address.
     */
    private fun saveDeviceInfoToNative(device: BluetoothDevice, deviceModel: String?, extendFeatureMask: Int) {
        val deviceInfo =
            DeviceInfo(device.address, deviceModel ?: "airpods", (BluetoothNameUtils.getDeviceName(device) ?: ""), 2, extendFeatureMask, "back_link", -1, false)
        val gson = Gson()
        val jsonString = gson.toJson(deviceInfo)
        Logger2.debug(TAG, "JSON content: $jsonString")

        AirpodsUtilsHolder.saveDeviceInfo(device.address, jsonString)
    }

    /**
     * The values -1 and 0 both mean not ready. Example: while the mask reads 0, the loop keeps
     * polling until the flag is cleared, when it returns 0, or until the timeout ends the job.
     */
    private suspend fun getExtendFeatureMask(oplusDevice: OplusBluetoothDevice): Int {
        while (true) {
            delay(DELAY_NORMAL_TIME)

            val extendFeatureMask = oplusDevice.deviceExtendFeatureMask
            Logger2.info(TAG, "extendFeatureMask $extendFeatureMask")
            if (!getDeviceInfoFlag || (extendFeatureMask != -1 && extendFeatureMask != 0)) {
                return extendFeatureMask
            }
        }
    }

    /**
     * Writes the low-power timestamp first, then picks one display path: AirPods Max gets a
     * capsule; wear-detecting models go to handleWearDetectionLogic; other models get the panel
     * when areBothEarbudsInEar is true and a capsule when it is false.
     */
    private suspend fun handleDeviceShowLogic(
        device: BluetoothDevice,
        oplusDevice: OplusBluetoothDevice,
        deviceModel: String?,
        batteryInfo: IntArray?,
        extendFeatureMask: Int,
        deviceAndModel: BluetoothDeviceAndModel?
    ) {
        val featureMaskHolder = AirpodsUtilsHolder.parseFeatureMask(extendFeatureMask)
        // 通过工具类判断是否低电量从而进行低电量弹窗的判断
        if (AirpodsUtilsHolder.isBatteryValid(deviceModel, batteryInfo)) {
            manager.addOrUpdateLowPowerAddress(device.address, System.currentTimeMillis())
        } else {
            Logger2.info(TAG, "startGetDeviceInfo is not lowPower now ,update it  " + device.address?.masked())
            manager.addOrUpdateLowPowerAddress(device.address, 0L)
        }

        if (AirpodsUtilsHolder.isAirPodsMax(deviceModel)) {
            // This repeats the check above, so the last capsule argument matches the timestamp
            // just written.
            val isLowBattery = AirpodsUtilsHolder.isBatteryValid(deviceModel, batteryInfo)
            manager.capsuleHelper
                .showCapsule(device.address, deviceModel ?: "", (BluetoothNameUtils.getDeviceName(device) ?: ""), batteryInfo, true, isLowBattery)
        } else {
            if (featureMaskHolder.supportsWearDetection) {
                handleWearDetectionLogic(device, oplusDevice, deviceModel, batteryInfo, deviceAndModel)
            } else {
                // 没有在耳检测功能则判断两边是否都在仓内，来决定是否显示面板
                Logger2.info(TAG, "The current device does not have wearable detection function")

                if (AirpodsUtilsHolder.areBothEarbudsInEar(batteryInfo)) {
                    Logger2.info(TAG, " deviceModel " + (deviceModel ?: "null"))

                    // The panel needs the registered pair, so it opens only when a model was
                    // found.
                    deviceAndModel?.let {
                        // 吸附展示在两个丁都在仓内时选择显示面板
                        manager.capsuleHelper.startActivityForBackLink(deviceAndModel, batteryInfo)
                    }
                } else {
                    manager.capsuleHelper
                        .showCapsule(device.address, deviceModel ?: "", (BluetoothNameUtils.getDeviceName(device) ?: ""), batteryInfo, true) // 有一个不在仓内
                }
            }
        }
    }

    private suspend fun handleWearDetectionLogic(
        device: BluetoothDevice,
        oplusDevice: OplusBluetoothDevice,
        deviceModel: String?,
        batteryInfo: IntArray?,
        deviceAndModel: BluetoothDeviceAndModel?
    ) {

        // 有在耳检测功能则通过此位进行判断
        Logger2.info(TAG, "The current device has a wear detection function")
        if (AirpodsUtilsHolder.areBothEarbudsInEar(batteryInfo)) {
            Logger2.info(TAG, "Airpods are all inside the box")

            deviceAndModel?.let {
                manager.capsuleHelper.startActivityForBackLink(deviceAndModel, batteryInfo)
            }
            manager.lastAirpodsStatusIsAllInBox = true
        } else {
            // Polls extend feature status 4096 until it is not -1. If the flag is cleared first,
            // -1 itself goes through the checks below.
            while (true) {
                delay(DELAY_NORMAL_TIME)
                val wearStatus = oplusDevice.getExtendFeatureStatus(4096)
                Logger2.info(TAG, "wearStatus $wearStatus")

                if (!getDeviceInfoFlag || (wearStatus != -1)) {
                    if (AirpodsUtilsHolder.hasAnyEarbudOff(wearStatus)) {
                        manager.capsuleHelper
                            .showCapsule(device.address, deviceModel ?: "", (BluetoothNameUtils.getDeviceName(device) ?: ""), batteryInfo, true) // 有一个不在仓内
                        Logger2.info(TAG, "At least one airpod is in the ear $wearStatus")
                        // Both outcomes break, so once a status is accepted the decision runs a
                        // single time.
                        break
                    } else {
                        // When neither check matches, nothing is shown and
                        // lastAirpodsStatusIsAllInBox is left as it was.
                        if (AirpodsUtilsHolder.isDualConnected(wearStatus)) {
                            Logger2.info(TAG, "Airpods are all inside the box from wearstatus ")

                            deviceAndModel?.let {
                                manager.capsuleHelper.startActivityForBackLink(deviceAndModel, batteryInfo)
                            }

                            manager.lastAirpodsStatusIsAllInBox = true
                        } else {
                            Logger2.info(TAG, "dont show Capsule and panel ")
                        }
                        break
                    }
                }
            }
        }
    }

    /**
     * Needs at least six entries: left, right and box levels at 0 to 2, then their statuses at 3
     * to 5.
     */
    private fun printBattery(battery: IntArray?) {
        if (battery != null) {
            val leftBattery = battery[0]
            val rightBattery = battery[1]
            val boxBattery = battery[2]
            val leftStatus = battery[3]
            val rightStatus = battery[4]
            val boxStatus = battery[5]
            Logger2.info(
                TAG,
                "battery info left $leftBattery, right $rightBattery , box $boxBattery ,leftStatus $leftStatus , rightStatus $rightStatus , boxStatus $boxStatus"
            )
        }
    }
}
