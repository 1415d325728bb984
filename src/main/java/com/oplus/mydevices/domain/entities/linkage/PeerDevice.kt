/*
 * Snapshot of a peer device's activity and connection state, with idle checks and a string form
 * that masks the name.
 */
package com.oplus.mydevices.domain.entities.linkage

import app.core.AddressMasker
import androidx.annotation.Keep

@Keep
data class PeerDevice(
    val name: String,
    val isScreenOn: Boolean,
    val isCallActive: Boolean,
    val isMusicActive: Boolean,
    val isConnected: Boolean,
    val autoSwitch: Boolean,
    var timeStamp: Long? = null,
) {
    fun isIdle() = !isCallActive && !isMusicActive
    /**
     * Stricter than isIdle: the screen must also be off.
     */
    fun isFullIdle(): Boolean {
        return !isCallActive && !isMusicActive && !isScreenOn
    }

    /**
     * Masks name and leaves out timeStamp.
     */
    override fun toString(): String {
        return "PeerDevice(name='${AddressMasker.mask(name)}', isScreenOn=$isScreenOn, isCallActive=$isCallActive, isMusicActive=$isMusicActive, isConnected=$isConnected, autoSwitch=$autoSwitch)"
    }
}
