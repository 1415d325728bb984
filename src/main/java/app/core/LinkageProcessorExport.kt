/*
 * Implements LinkageProcessorApi and StateController without keeping any state. Each method only
 * writes a log line through the shared logger, then returns a new empty Bundle, nothing, or a
 * fixed level. Parameters are not read except where they appear in the log text. Callers therefore
 * get the same result whatever they pass and in whatever order they call.
 */
package app.core

import app.core.Logger2.Companion.logger

import android.os.Bundle

class LinkageProcessorExport : LinkageProcessorApi, StateController {

    companion object {
        private const val TAG = "LinkageProcessorExport"
    }

    override fun init() {
        logger.infoWithTag(TAG, "init")
    }

    /**
     * Builds nothing from params: only deviceType and focusType reach the log, and the caller
     * always gets a fresh empty Bundle.
     */
    override fun requestDeviceFocus(deviceType: Int, focusType: Int, params: Bundle): Bundle {
        logger.infoWithTag(TAG, "Remote request device focus, deviceType:$deviceType, $focusType")
        return Bundle()

    }

    override fun setDeviceParams(params: Bundle) {
        logger.infoWithTag(TAG, "onManualDisconnect")
    }

    override fun getDeviceParams(params: Bundle): Bundle {
        logger.infoWithTag(TAG, "onAvailableDeviceDiscover")
        return Bundle()
    }


    // 非连接设备断开
    override fun onOtherDeviceDisconnected(
        renderPid: Int,
        sourcePid: Int,
        params: Bundle
    ): Bundle {
        logger.infoWithTag(TAG, "onOtherDeviceDisconnected, pid:$renderPid, uid:$sourcePid")
        return Bundle()
    }

    override fun requestAudioFocus(pid: Int, uid: Int, params: Bundle): Bundle {
        logger.infoWithTag(TAG, "requestAudioFocus")
        return Bundle()
    }

    override fun releaseDeviceFocus(pid: Int, uid: Int, params: Bundle): Bundle {
        logger.infoWithTag(TAG, "Remote request release device focus, deviceType: pid:$pid, uid:$uid")
        return Bundle()
    }

    override fun removeDevice(deviceId: String) {
        logger.infoWithTag(TAG, "setHeadsetActive")
    }

    /**
     * Returns a new empty Bundle whatever params holds, so a caller reading keys from the result
     * gets only its default values.
     */
    override fun queryState(params: Bundle): Bundle {
        logger.debugWithTag(TAG, "onInEarStateChanged")
        return Bundle()

    }

    override fun queryDeviceInfo(params: Bundle): Bundle {
        logger.debugWithTag(TAG, "onPeerDeviceChanged")
        return Bundle()

    }

    override fun updateLevel(enabled: Boolean, first: Int, second: Int) {
        logger.debugWithTag(TAG, "onPhoneReleaseCallFocus")
    }

    override fun onLinkageDeviceChanged() {
        logger.debugWithTag(TAG, "onLinkageDeviceChanged")
    }

    override fun applyMode(enabled: Boolean, first: Int, second: Int) {
        logger.debugWithTag(TAG, "onPhoneRequestCallFocus")

    }

    /**
     * The level is the constant 4 on every call, and nothing here, updateLevel and applyMode
     * included, changes it.
     */
    override fun getLevel(): Int {
        logger.infoWithTag(TAG, "onPhoneRequestMusicFocus")
        return 4
    }

    override fun reset() {
        logger.infoWithTag(TAG, "onPhoneReleaseMusicFocus")
    }

    override fun release() {
        logger.infoWithTag(TAG, "release")
    }

}
