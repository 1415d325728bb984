/*
 * Answers Bundle requests for device lists. It reads "sync_device_type" and returns a
 * ResultFactory result that holds JSON strings made by toJson2. Types 1 and 3 list every registry
 * device, type 2 lists only connected ones, type 4 returns the local device, and any other value
 * returns result code 1. The local device model is built from btProfileManager's name and in-use
 * state, the device type, fixed capability flags and a permission-based availability value.
 */
package app.core

import android.os.Bundle
import com.heytap.mydevices.common.utils.APPFeatureUtils
import com.heytap.mydevices.common.utils.DevicePropUtils
import com.oplus.mydevices.domain.entities.compat.DeviceModel
import com.oplus.mydevices.domain.entities.compat.UseState
import com.oplus.mydevices.domain.entities.device.DeviceInfoKt
import java.util.ArrayList

class LinkageDeviceProcessor(
    private val devicesManagerUsecase: DeviceRegistry,
    private val btProfileManager: BtProfileManager,
): LinkageDeviceProcessorApi {

    companion object {
        private const val TAG = "LinkageDeviceProcessor"
    }

    override fun processRequest(params: Bundle): Bundle {
        val type = params.getInt("sync_device_type", -1)
        // The type name is only used for logging; a missing key gives -1, which is logged as
        // "undefine -1".
        val typeStr = DeviceTypeMap.getTypes().get(type, "undefine " + type)
        Logger2.i(TAG, "Request device type: $typeStr")
        return when (type) {
            1 -> {
                buildAllDevicesBundle()
            }

            2 -> {
                buildConnectedDevices()
            }

            3 -> {
                buildAllDevicesBundle()
            }

            // Type 4 puts a single string under "devices", while getLocalDevice puts a one-item
            // list under "device_list".
            4 -> {
                buildLocalDeviceBundle()
            }

            else -> {
                // 未定义的类型，返回失败结果
                ResultFactory.createResult(1)
            }
        }
    }

    /**
     * The params are ignored, and the empty Bundle carries no result code.
     */
    override fun emptyResult(params: Bundle): Bundle {
        return Bundle()
    }

    override fun getLocalDevice(params: Bundle): Bundle {
        val localDevice = buildLocalDeviceModel()
        val localDeviceString = localDevice.toJson2()
        // If the JSON conversion fails, the whole request gets result code 1 instead of code 0.
        if (localDeviceString == null) {
            Logger2.e(TAG, "Convert local bluetooth device failed.")
            return ResultFactory.createResult(1)
        }

        Logger2.i(TAG, "Return local device success.")
        return ResultFactory.createResult(0).apply {
            putStringArrayList("device_list", arrayListOf(localDeviceString))
        }
    }

    private fun getCapabilityFlags(): Int {
        // Starts from 1 and adds 2, 128 and 512 through CapabilityFlag.applyCapability; the flags
        // are fixed and do not depend on device state.
        var capability = 1
        capability = CapabilityFlag.applyCapability(capability, 2)
        capability = CapabilityFlag.applyCapability(capability, 128)
        capability = CapabilityFlag.applyCapability(capability, 512)
        return capability
    }

    private fun getUseState(): UseState {
        return if (btProfileManager.isInUse()) UseState.USED else UseState.UNUSED
    }

    private fun getAvailability(): Int {
        // The connect permission is checked first, then scan; if either is missing the result is
        // 0. The result is 2 only when both are granted and audio switching is available.
        if (!PermissionUtils.hasBluetoothConnectPermission()) {
            Logger2.w(
                TAG,
                "missing BLUETOOTH_CONNECT permission"
            )
            return 0
        }
        if (!PermissionUtils.hasBluetoothScanPermission()) {
            Logger2.w(
                TAG,
                "missing BLUETOOTH_SCAN permission"
            )
            return 0
        }
        return if (APPFeatureUtils.isAudioSwitchAvailable) 2 else 0
    }

    private fun getDefaultMacAddress(): String {
        return BluetoothConstants.DEFAULT_MAC_ADDRESS
    }

    private fun buildLocalDeviceModel(): DeviceModel {
        val localMacAddress = getDefaultMacAddress()
        val deviceName = btProfileManager.getLocalDeviceName()
        val useState = getUseState()
        val deviceType = DevicePropUtils.getDeviceType()
        val capability = getCapabilityFlags()
        val availability = getAvailability()
        return DeviceModel(
            "",
            localMacAddress,
            name = deviceName,
            type = deviceType,
            feature = capability,
            useState = useState,
            status = availability
        )
    }

    private fun buildLocalDeviceBundle(): Bundle {
        val localDevice = buildLocalDeviceModel()
        val localDeviceString = localDevice.toJson2()
        if (localDeviceString == null) {
            Logger2.e(TAG, "Convert local bluetooth device failed.")
            return ResultFactory.createResult(1)
        }

        Logger2.i(TAG, "Return local device success.")
        return ResultFactory.createResult(0).apply {
            putString("devices", localDeviceString)
        }
    }

    private fun buildAllDevicesBundle(): Bundle {
        val connectedDevices = devicesManagerUsecase.getDevices()
        return buildConnectedDevicesBundle(connectedDevices)
    }

    fun buildConnectedDevices(): Bundle {
        // Only devices whose isConnected is true are kept; the registry list itself is not
        // changed.
        val connectedDevices = devicesManagerUsecase.getDevices().filter {
            it.isConnected
        }
        return buildConnectedDevicesBundle(connectedDevices)
    }

    private fun buildConnectedDevicesBundle(devices: List<Device>): Bundle {
        val deviceStringList = ArrayList<String>()
        // A device that fails to convert is logged and skipped, and the result is still code 0.
        // For example, 3 devices with one failure give a two-item "device_list".
        devices.forEach {
            val string = DeviceInfoKt.toDeviceModel(it).toJson2()
            if (string == null) {
                Logger2.e(TAG, "Convert device info fail $it")
                return@forEach
            }

            deviceStringList.add(string)
        }

        Logger2.i(
            TAG,
            "Request connected device success with size: ${deviceStringList.size}."
        )
        return ResultFactory.createResult(0).apply {
            putStringArrayList("device_list", deviceStringList)
        }
    }
}
