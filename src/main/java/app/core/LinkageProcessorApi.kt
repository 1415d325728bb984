package app.core

import android.os.Bundle

/**
 * The audio-linkage requests that the linkage manager hands to its processor (LinkageProcessor;
 * LinkageProcessorExport in the export build), from the agents of other devices and apps.
 */
interface LinkageProcessorApi {

    fun init()

    /** A remote request for the device focus. */
    fun requestDeviceFocus(pid: Int, uid: Int, params: Bundle): Bundle

    /** Saves the device parameters a remote sent. */
    fun setDeviceParams(params: Bundle)

    /** The device parameters a remote asks for. */
    fun getDeviceParams(params: Bundle): Bundle

    /** A device that is not the connected one was disconnected. */
    fun onOtherDeviceDisconnected(pid: Int, uid: Int, params: Bundle): Bundle

    /** A remote request for the audio focus. */
    fun requestAudioFocus(pid: Int, uid: Int, params: Bundle): Bundle

    /** A remote gives the device focus back. */
    fun releaseDeviceFocus(pid: Int, uid: Int, params: Bundle): Bundle

    fun removeDevice(address: String)

    /** The current linkage state, for a remote. */
    fun queryState(params: Bundle): Bundle

    /** Device information, for a remote. */
    fun queryDeviceInfo(params: Bundle): Bundle

    /** The linkage devices changed. */
    fun onLinkageDeviceChanged()

    fun release()
}
