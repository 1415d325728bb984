package app.core

import com.oplus.mydevices.domain.entities.contract.CoreContract

import android.os.Bundle

/**
 * The core process's linkage contract (audio switching between the phone and the user's other
 * devices, and the capsule that shows it). LinkageManager serves it; the answers are result
 * bundles.
 */
interface LinkageManagerApi : CoreContract {
    fun getLinkageInfo(params: Bundle): Bundle
    fun updateCapsule(params: Bundle): Bundle
    fun isCapsuleShow(): Bundle
    fun getUserStatement(): Bundle
    fun invokeLinkageAction(slotId: Int, agentType: Int, params: Bundle): Bundle
    fun requestDevices(params: Bundle, isForceRequest: Boolean): Bundle
    fun onOtherDeviceDisconnected(slotId: Int, agentId: Int, params: Bundle): Bundle
    fun requestAudioFocus(slotId: Int, agentType: Int, params: Bundle): Bundle
    fun onLinkageCommand(params: Bundle)
    fun showCapsule(params: Bundle): Bundle
    fun hideCapsule(): Bundle
    fun deviceRequest(params: Bundle): Bundle
    fun onAvailableDeviceArrived(params: Bundle): Bundle
    fun handleLinkageRequest(slotId: Int, agentType: Int, params: Bundle): Bundle
    fun onRequestLinkage(params: Bundle): Bundle
    fun setHeadsetActive(deviceId: String)

    /** Disconnects the headset named by "mac" (or by "deviceId") in [params]. */
    fun disconnect(params: Bundle): Bundle
}
