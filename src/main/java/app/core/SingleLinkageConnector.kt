package app.core

import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Bundle
import android.os.Process
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.device.DeviceInfoKt

/**
 * Audio linkage for headsets without the multi-connect linkage version: a device app's request for
 * the audio focus goes to the other agents, which switch their link away; a call on the phone
 * brings such a headset back to the phone.
 */
class SingleLinkageConnector(
    private val context: Context,
    private val btProfileManager: BtProfileManager,
    private val agentManager: AgentManager,
    private val devicesManagerUsecase: DeviceRegistry,
    private val linkageDispatcher: LinkageDispatcher,
) {

    /**
     * A device app ([pid]) asks for the audio focus: the other agents that can switch the audio
     * link are asked to; their answer (with its result_code) goes back to the app.
     */
    fun handleRecommendRequest(pid: Int, uid: Int, params: Bundle): Bundle {
        Logger2.logger.infoWithTag(TAG, "handleRecommendRequest, pid:$pid, uid:$uid")
        return agentManager.requestAudioFocus(pid, params)
    }

    /**
     * The phone's call focus went from [lastFocusState] to [currentFocusState] and the multi-connect
     * path did not take it: a connected linkage headset of the single version is made the phone's
     * active headset, after the device apps are asked to let go of it. Returns 0 when the headset is
     * the phone's, 4 when there is nothing to do or no such headset, 1 when it could not be made active.
     */
    fun onPhoneRequestCallFocus(isCallFocusChanged: Boolean, lastFocusState: Int, currentFocusState: Int): Int {
        Logger2.logger.infoWithTag(
            TAG,
            "onPhoneRequestCallFocus, call:$isCallFocusChanged, $lastFocusState -> $currentFocusState"
        )
        if (!isCallFocusChanged || currentFocusState == 0) {
            return 4
        }
        val headset = devicesManagerUsecase.getDevices().filterIsInstance<Device>().firstOrNull {
            it.deviceType == DeviceType.HEADSET && it.isSupportDeviceLinkage &&
                !it.isMultiConnectLinkageVersion && it.isConnected
        } ?: return 4
        val address = headset.macAddress
        if (btProfileManager.isProfileActive(BluetoothProfile.HEADSET, address, true)) {
            return 0
        }
        agentManager.requestAudioFocus(Process.myPid(), Bundle().apply {
            putString("device_type", DeviceType.HEADSET.typeName)
            putString("devices", JsonUtils.toJson2(DeviceInfoKt.toDeviceModel(headset)))
        })
        if (!btProfileManager.setDeviceActiveState(address, true)) {
            Logger2.logger.warnWithTag(TAG, "set ${AddressMasker.maskAddress(address)} active failed")
            return 1
        }
        linkageDispatcher.notifyLinkageEvent(261, headset)
        return 0
    }

    companion object {
        private const val TAG = "SingleLinkageConnector"
    }
}
