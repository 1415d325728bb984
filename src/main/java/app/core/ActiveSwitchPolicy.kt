package app.core

import com.oplus.mydevices.domain.entities.linkage.PeerDevice

/** When the linkage may make a headset active on its own, and when it may move to another peer. */
interface ActiveSwitchPolicy {
    fun shouldBlockAutoActive(streamType: Int, lastManualTimeMs: Long): Boolean

    fun canSwitchPeer(device: PeerDevice?, newPeerDevice: PeerDevice): Boolean
}
