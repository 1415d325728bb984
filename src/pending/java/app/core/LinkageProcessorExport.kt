package app.core

import android.os.Bundle

/**
 * Every callback here only logs and stores nothing. Each Bundle result is a new empty Bundle, so
 * callers read no keys from it.
 */
class LinkageProcessorExport : LinkageLifecycle, StateController {

    companion object {
        private const val TAG = "LinkageProcessorExport"
    }

    override fun init() {
        logger.infoInTag(TAG, "init")
    }

    /**
     * params is ignored. The returned Bundle is empty for every deviceType and focusType.
     */
    override fun requestDeviceFocus(deviceType: Int, focusType: Int, params: Bundle): Bundle {
        logger.infoInTag(TAG, "Remote request device focus, deviceType:$deviceType, $focusType")
        return Bundle()

    }

    override fun setDeviceParams(params: Bundle) {
        logger.infoInTag(TAG, "onManualDisconnect")
    }

    override fun getDeviceParams(params: Bundle): Bundle {
        logger.infoInTag(TAG, "onAvailableDeviceDiscover")
        return Bundle()
    }


    // 非连接设备断开
    override fun onOtherDeviceDisconnected(
        renderPid: Int,
        sourcePid: Int,
        params: Bundle
    ): Bundle {
        logger.infoInTag(TAG, "onOtherDeviceDisconnected, pid:$renderPid, uid:$sourcePid")
        return Bundle()
    }

    override fun requestAudioFocus(pid: Int, uid: Int, params: Bundle): Bundle {
        logger.infoInTag(TAG, "requestAudioFocus")
        return Bundle()
    }

    override fun releaseDeviceFocus(pid: Int, uid: Int, params: Bundle): Bundle {
        logger.infoInTag(TAG, "Remote request release device focus, deviceType: pid:$pid, uid:$uid")
        return Bundle()
    }

    override fun removeDevice(deviceId: String) {
        logger.infoInTag(TAG, "setHeadsetActive")
    }

    override fun queryState(params: Bundle): Bundle {
        logger.debugInTag(TAG, "onInEarStateChanged")
        return Bundle()

    }

    override fun queryDeviceInfo(params: Bundle): Bundle {
        logger.debugInTag(TAG, "onPeerDeviceChanged")
        return Bundle()

    }

    /**
     * enabled, first and second are ignored here, as they are in applyMode.
     */
    override fun updateLevel(enabled: Boolean, first: Int, second: Int) {
        logger.debugInTag(TAG, "onPhoneReleaseCallFocus")
    }

    override fun onLinkageDeviceChanged() {
        logger.debugInTag(TAG, "onLinkageDeviceChanged")
    }

    override fun applyMode(enabled: Boolean, first: Int, second: Int) {
        logger.debugInTag(TAG, "onPhoneRequestCallFocus")

    }

    override fun getLevel(): Int {
        logger.infoInTag(TAG, "onPhoneRequestMusicFocus")
        // A fixed value that no input or state changes.
        return 4
    }

    override fun reset() {
        logger.infoInTag(TAG, "onPhoneReleaseMusicFocus")
    }

    override fun release() {
        logger.infoInTag(TAG, "release")
    }

}
