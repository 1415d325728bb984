/*
 * Decides whether a broadcast about an available multi-connect device should trigger an automatic
 * connection to its peer. It parses the "available_device" JSON string from the bundle, then runs
 * a chain of early-return checks: an active device in the profile manager, the device lookup, the
 * auto-switch setting, call mode and the connector's rate limiter. If audio is busy, or the peer
 * is fully idle with the screen on, it calls connectPeerDevice. Otherwise it stores the bundle
 * with a timestamp in pendingBroadcast.
 */
package com.heytap.mydevices.core.linkages.connector

import android.os.Bundle
import app.core.AddressMasker
import app.core.AudioManagerWrapper
import app.core.Logger2
import app.core.ScreenState
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.oplus.mydevices.domain.entities.linkage.AvailableDevice

private fun handleAvailableDevice(
    bundle: Bundle,
    connector: MultiLinkageConnector,
) {
    // A blank string yields null without calling Gson, and a parse failure is logged and also
    // yields null, so a bad payload ends at the null check below.
    val deserializeAvailableDevice: (String) -> AvailableDevice? = { str ->
        str.takeIf { it.isNotBlank() }?.let {
            try {
                // With LONG_OR_DOUBLE, numbers read into untyped fields become Long when integral
                // and Double otherwise, instead of Gson's default of Double.
                val gson = GsonBuilder()
                    .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                    .create()

                gson.fromJson(str, AvailableDeviceTypeToken().type)
            } catch (e: Exception) {
                Logger2.errorThrowable(e)
                null
            }
        }
    }

    val availableDevice = bundle.getString("available_device")?.let(deserializeAvailableDevice)
    Logger2.infoWithTag("MultiLinkageConnector", "availableDevice:$availableDevice")

    // This check runs before the null check, so an active device stops processing even when
    // parsing failed.
    if (connector.btProfileManager.hasActiveDevice()) {
        Logger2.debugWithTag("MultiLinkageConnector", "has or active device")
        return
    }

    val nonNullAvailableDevice = availableDevice
    if (nonNullAvailableDevice == null) {
        Logger2.debugWithTag("MultiLinkageConnector", "available device is null")
        return
    }

    if (!nonNullAvailableDevice.multiConnect) {
        Logger2.debugWithTag(
            "MultiLinkageConnector",
            "device don't support multi connect, mac:${AddressMasker.mask(nonNullAvailableDevice.mac)}",
        )
        return
    }

    val frontDevice = connector.devicesManagerUsecase.findByAddress(nonNullAvailableDevice.mac)
    val nonNullFrontDevice = frontDevice
    if (nonNullFrontDevice == null) {
        Logger2.debugWithTag(
            "MultiLinkageConnector",
            "don't have this device, mac:${AddressMasker.mask(nonNullAvailableDevice.mac)}",
        )
        return
    }

    // An already connected device returns silently, without a log line.
    if (nonNullFrontDevice.isConnected) return
    if (!nonNullFrontDevice.getAutoSwitch()) {
        Logger2.debugWithTag(
            "MultiLinkageConnector",
            "device not support auto switch, mac:${AddressMasker.mask(nonNullAvailableDevice.mac)}",
        )
        return
    }

    if (AudioManagerWrapper.isCallMode(AudioManagerWrapper.audioMode)) {
        Logger2.debugWithTag("MultiLinkageConnector", "call active, mac:${AddressMasker.mask(nonNullAvailableDevice.mac)}")
        return
    }

    if (connector.autoConnectLimiter.isConnectionLimited(nonNullFrontDevice)) {
        Logger2.debugWithTag("MultiLinkageConnector", "limit auto connect, mac:${AddressMasker.mask(nonNullAvailableDevice.mac)}")
        return
    }

    // Order matters: busy audio connects regardless of whether the peer is idle or the screen is
    // on.
    if (AudioManagerWrapper.isAudioBusy()) {
        val success = connector.connectPeerDevice(nonNullFrontDevice, nonNullAvailableDevice.peerDevice)
        Logger2.infoWithTag("MultiLinkageConnector", "auto connect case 1, result:$success")
    } else if (nonNullAvailableDevice.peerDevice.isFullIdle() && ScreenState.isScreenOn()) {
        val success = connector.connectPeerDevice(nonNullFrontDevice, nonNullAvailableDevice.peerDevice)
        Logger2.infoWithTag("MultiLinkageConnector", "auto connect case 2, result:$success")
    } else {
        // Neither case matched, so the raw bundle is kept with the current epoch milliseconds,
        // replacing any earlier pending broadcast.
        connector.pendingBroadcast = Pair(bundle, System.currentTimeMillis())
    }
}
