/*
 * Gathers the state of the manager's current device in a fixed order of stages: battery, extended
 * feature mask, then optional noise, monaural switch, wear and conversation statuses, and finally
 * the model. The feature mask read in the second stage is parsed once, and its result decides
 * which optional stages run. Every stage shares one device wrapper and the manager's
 * `getDeviceInfoFlag`. Clearing that flag does not skip stages: each remaining loop reports
 * whatever it last read and moves on. Wear detection also writes a value back to the device.
 */
package com.heytap.mydevices.core.bluetooth

import app.core.Logger2
import android.bluetooth.OplusBluetoothDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * Reads battery, feature and model info from the manager's device and hands each
 * result to the manager on the main dispatcher. Each value is polled every 100 ms
 * until it is available or `getDeviceInfoFlag` is cleared.
 */
internal suspend fun fetchDeviceInfo(manager: AirpodsBluetoothManager) {
    Logger2.logger.infoWithTag(
        "AirpodsBluetoothManager",
        " start getBatteryJob "
    )
    // The device is read once, so every stage queries this same wrapper even if `manager.device`
    // changes mid-fetch.
    val cur = manager.device
    val mOplusBluetoothDevice = OplusBluetoothDevice(cur)
    // Each stage waits 100 ms before its first read. With every optional feature present there are
    // eight stages, so the model arrives no sooner than 800 ms after the start.
    delay(100)
    while (true) {
        val b = mOplusBluetoothDevice.batteryInfo
        Logger2.logger.infoWithTag(
            "AirpodsBluetoothManager",
            " battery get ... ${b?.size ?: "null"}"
        )
        // While the flag is set and the reading has no status, the empty branch falls through to
        // the delay and polls again. A cleared flag reports the reading as it stands, even if it
        // is null.
        if (manager.getDeviceInfoFlag && !AirpodsUtilsHolder.hasAnyStatus(b)) {
        } else {
            Logger2.logger.infoWithTag(
                "AirpodsBluetoothManager",
                " batteryInfo " + (b?.toString() ?: " batteryInfo is empty ")
            )
            // A reading may hold fewer than six entries; the missing ones are logged as null.
            b?.let {
                Logger2.logger.infoWithTag(
                    "AirpodsBluetoothManager",
                    "battery info left ${it.getOrNull(0)}, right ${it.getOrNull(1)}, box ${it.getOrNull(2)}, leftStatus ${it.getOrNull(3)}, rightStatus ${it.getOrNull(4)}, boxStatus ${it.getOrNull(5)}"
                )
            }
            // `withContext` suspends until the main-thread callback returns, so the next stage
            // never starts before the manager has handled this result.
            withContext(Dispatchers.Main) {
                // The callback receives a holder whose element is the raw reading, which may be
                // null.
                BatteryCallbackAction(Ref.ObjectRef<IntArray?>().apply { element = b }, manager).invokeSuspend()
            }
            break
        }
        delay(100L)
    }
    var extendFeatureMask = -1
    delay(100)
    while (true) {
        extendFeatureMask = mOplusBluetoothDevice.deviceExtendFeatureMask
        Logger2.logger.infoWithTag(
            "AirpodsBluetoothManager",
            "extendFeatureMask $extendFeatureMask"
        )
        // Both -1 and 0 count as not yet available. With the flag set, a reading of 0 waits 100 ms
        // and retries, while a reading of 5 is reported at once.
        if (!manager.getDeviceInfoFlag || !(extendFeatureMask == -1 || extendFeatureMask == 0)) {
            withContext(Dispatchers.Main) {
                FeatureMaskCallbackAction(manager, Ref.IntRef().apply { element = extendFeatureMask }).invokeSuspend()
            }
            break
        }
        delay(100L)
    }
    // This is parsed even when the loop exited because of the cleared flag, so it may be parsed
    // from -1 or 0.
    val featureInfo = AirpodsUtilsHolder.parseFeatureMask(extendFeatureMask)
    if (featureInfo.supportsNoiseCancellation) {
        var noiseMode = -1
        delay(100)
        while (true) {
            noiseMode =
                mOplusBluetoothDevice.getExtendFeatureStatus(4)
            Logger2.logger.infoWithTag(
                "AirpodsBluetoothManager",
                "noise mode extendFeature $noiseMode"
            )
            // Only -1 counts as unavailable here, so a status of 0 is reported immediately.
            if (!manager.getDeviceInfoFlag || noiseMode != -1) {
                withContext(Dispatchers.Main) {
                    FeatureNoiseCallbackAction(manager, Ref.IntRef().apply { element = noiseMode }).invokeSuspend()
                }
                break
            }
            delay(100L)
        }
    }

    // This stage does not depend on the parsed feature info and runs for every device.
    var supportMonauralSwitch = -1
    delay(100)
    while (true) {
        supportMonauralSwitch =
            mOplusBluetoothDevice.getExtendFeatureStatus(8192)
        Logger2.logger.infoWithTag(
            "AirpodsBluetoothManager",
            "supportMonauralSwitch $supportMonauralSwitch"
        )
        if (!manager.getDeviceInfoFlag || supportMonauralSwitch != -1) {
            withContext(Dispatchers.Main) {
                FeatureSupportMonauralSwitchCallbackAction(manager, Ref.IntRef().apply { element = supportMonauralSwitch }).invokeSuspend()
            }
            break
        }
        delay(100L)
    }
    if (featureInfo.supportsWearDetection) {
        var supportWearFeature = -1
        delay(100)
        while (true) {
            supportWearFeature = mOplusBluetoothDevice.getExtendFeatureStatus(32)
            Logger2.logger.infoWithTag(
                "AirpodsBluetoothManager",
                "wearFeature $supportWearFeature"
            )
            if (!manager.getDeviceInfoFlag || supportWearFeature != -1) {
                withContext(Dispatchers.Main) {
                    FeatureWearCallbackAction(manager, Ref.IntRef().apply { element = supportWearFeature }).invokeSuspend()
                }
                break
            }
            delay(100L)
        }
        var wearStatus = -1
        delay(100)
        while (true) {
            wearStatus = mOplusBluetoothDevice.getExtendFeatureStatus(2048)
            Logger2.logger.infoWithTag(
                "AirpodsBluetoothManager",
                "wearStatus $wearStatus"
            )
            if (!manager.getDeviceInfoFlag || wearStatus != -1) {
                withContext(Dispatchers.Main) {
                    WearStatusCallbackAction(Ref.IntRef().apply { element = wearStatus }, manager).invokeSuspend()
                }
                break
            }
            delay(100L)
        }
        // The write uses the value from `AirpodsUtilsHolder`, not the statuses read above. It also
        // runs after the flag has been cleared.
        val set = AirpodsUtilsHolder.getWearStatus()
        val modifyWearEnable = mOplusBluetoothDevice.setExtendFeatureStatus(32, set)
        Logger2.logger.infoWithTag(
            "AirpodsBluetoothManager",
            " modify wear status -> " + (if (modifyWearEnable) "success" else "fail") + " "
        )
        // The callback gets both the write result and the value that was attempted, so the manager
        // can handle a failed write.
        withContext(Dispatchers.Main) {
            WearSwitchStatusCallbackAction(modifyWearEnable, manager, set).invokeSuspend()
        }
    }
    if (featureInfo.supportsConversationAware) {
        var conversationFeature = -1
        delay(100)
        while (true) {
            conversationFeature =
                mOplusBluetoothDevice.getExtendFeatureStatus(16)
            Logger2.logger.infoWithTag(
                "AirpodsBluetoothManager",
                "conversationFeature $conversationFeature"
            )
            if (!manager.getDeviceInfoFlag || conversationFeature != -1) {
                withContext(Dispatchers.Main) {
                    FeatureConversationCallbackAction(manager, Ref.IntRef().apply { element = conversationFeature }).invokeSuspend()
                }
                break
            }
            delay(100L)
        }
    }
    var deviceModel: String?
    delay(100)
    while (true) {
        deviceModel = mOplusBluetoothDevice.deviceModel
        // Null means the model is not yet available. Unlike the earlier stages, this one logs only
        // when it stops polling.
        if (!manager.getDeviceInfoFlag || deviceModel != null) {
            Logger2.logger.infoWithTag(
                "AirpodsBluetoothManager",
                " deviceModel " + (deviceModel ?: "null")
            )
            withContext(Dispatchers.Main) {
                // The model goes to the manager directly rather than through a callback action.
                manager.notifyDeviceModel(Ref.ObjectRef<String?>().apply { element = deviceModel })
            }
            break
        }
        delay(100L)
    }
}
