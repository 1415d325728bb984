package app.core

import android.bluetooth.BluetoothDevice
import com.oplus.mydevices.domain.entities.linkage.BtActiveDeviceInfo

/**
 * The phone's Bluetooth audio profiles (A2DP, HEADSET): which headset is connected and active,
 * switching the active one, SCO audio, A2DP sharing, and removing bonds. Profiles are the
 * BluetoothProfile constants.
 */
interface BtProfileManager {
    fun connect(address: String): Boolean

    fun connect(device: BluetoothDevice): Boolean

    fun disconnect(device: BluetoothDevice): Boolean

    fun removeBond(address: String): Boolean

    fun getLocalDeviceName(): String

    /** Whether any Bluetooth audio device is connected and in use. */
    fun isInUse(): Boolean

    fun hasConnectedPeer(): Boolean

    fun hasActiveDevice(): Boolean

    fun getActiveDevice(profile: Int): BtActiveDeviceInfo?

    fun getActiveDeviceInfo(profile: Int): BtActiveDeviceInfo?

    fun isDeviceActive(address: String, profile: Int): Boolean

    fun isActiveA2dpDevice(address: String): Boolean

    /**
     * Whether [profile] has an active device; with [address], whether that device is the active
     * one, and with [requireConnected], only while it is connected too.
     */
    fun isProfileActive(profile: Int, address: String? = null, requireConnected: Boolean = false): Boolean

    fun isProfileConnected(profile: Int): Boolean

    /** Makes the device the active one of its profiles, or gives up its active state. */
    fun setDeviceActiveState(address: String, active: Boolean): Boolean

    fun updateDeviceState(address: String, active: Boolean)

    fun getConnectInfo(address: String): ConnectInfo?

    fun getAudioState(address: String): Int

    fun getAudioDisconnectedState(): Int

    fun connectAudio(address: String): Int

    fun getConnectAudioSuccess(): Int

    fun isSecondaryInA2dpSharing(address: String): Boolean

    fun stopA2dpSharing()

    fun addConnectionStateListener(listener: ConnectionStateListener)

    interface ConnectionStateListener {
        fun onConnectionStateChanged(address: String?, connected: Boolean)
    }

    /** The last connection state of each profile of one device, with when it changed. */
    data class ConnectInfo(
        val a2dpState: Int,
        val a2dpTimestamp: Long,
        val headsetState: Int,
        val headsetTimestamp: Long
    )
}
