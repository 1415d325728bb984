/*
 * Listens for BLE advertisements through FusionService and turns matching broadcasts into entries
 * in AirpodsManager's pair and open device lists. registerPtc builds two manufacturer-data scan
 * filters and wakeup parameters that start a service, then registers a listener inside a coroutine
 * on the manager's scope. Each found node is parsed by AirPodsScanParser. Type 2 results are
 * checked against a per-model RSSI threshold read from system properties. Type 1 results are
 * checked against a fixed cutoff. Both paths update lists shared with the manager and post delayed
 * handler messages 2 or 1, unless the discovery activity is already showing.
 */
package com.heytap.mydevices.core.device.airpods

import android.bluetooth.le.ScanFilter
import android.text.TextUtils
import app.core.AddressMasker
import app.core.AirPodsScanParser
import app.core.Logger2
import com.google.gson.Gson
import com.heytap.mydevices.core.bluetooth.AirpodsUtilsHolder
import com.oplus.pantaconnect.fusionservice.FusionWakeupParams
import com.oplus.pantaconnect.fusionservice.IntentParams
import com.oplus.pantaconnect.fusionservice.PullUpStrategyType
import com.oplus.pantaconnect.fusionservice.ServiceConfig
import com.oplus.pantaconnect.fusionservice.ServiceLaunchType
import com.oplus.pantaconnect.sdk.discovery.DiscoveryStrategy
import com.oplus.pantaconnect.sdk.discovery.fusion.DiscoveryFilter
import com.oplus.pantaconnect.sdk.discovery.fusion.DiscoveryFilterType
import com.oplus.pantaconnect.sdk.discovery.fusion.FusionDiscoveryOptions
import com.oplus.pantaconnect.sdk.discovery.fusion.FusionService
import com.oplus.pantaconnect.sdk.discovery.fusion.ServiceListener
import com.oplus.pantaconnect.sdk.discovery.fusion.ServiceNode
import com.oplus.pantaconnect.sdk.impl.ConnectionClientsImplKt
import kotlinx.coroutines.launch
import java.util.Locale

class AirpodsScanHelper(private val manager: AirpodsManager) {

    companion object {
        private const val TAG = "AirpodsScanHelper"
        private const val DELAY_POP_PAIRED_DIALOG = 100L
        private const val DELAY_POP_DIALOG_OPEN_TYPE = 2500L
        /**
         * Base pair threshold in dBm; getGrantRssiOfModel adds the phone offset and the per-model
         * offset to it.
         */
        private const val GRANT_RSSI = -50
        private const val PROP_RSSI_OFFSET_OF_PHONE = "persist.sys.bluetooth.rssi_offset_of_phone"
        /**
         * Read as a comma-separated list of integers, indexed by DEVICE_MODEL_INDEX_MAP; with
         * "0,0,2", "AirPods 3" maps to index 2 and gets +2.
         */
        private const val PROP_RSSI_OFFSET_OF_AP_MODEL = "persist.sys.bluetooth.rssi_offset_of_ap_model"
        private const val AIRPODS_PTC_MANUFACTURER = 76
        // Device model to index mapping for RSSI offset
        private val DEVICE_MODEL_INDEX_MAP = mapOf(
            "airpods 1" to 0,
            "airpods 2" to 1,
            "airpods 3" to 2,
            "airpods 4" to 3,
            "airpods 4 (anc)" to 4,
            "airpods pro 1" to 5,
            "airpods pro 2" to 6,
            "airpods max" to 7
        )

        /**
         * Passed to FusionDiscoveryOptions as minRssi; the type 2 and type 1 branches then apply
         * their own stricter cutoffs on top of it.
         */
        private const val MINRSSI = -70
        private val AIRPODS_PTC_BYTEDATA = byteArrayOf(0x07.toByte(), 0x19.toByte(), 0x07.toByte())
        private val AIRPODS_PTC_BYTEDATA2 = byteArrayOf(0x07, 0x0F, 0x00)
    }

    /**
     * Assigned on every registerPtc call, so a second call replaces the reference held here.
     */
    private lateinit var mService: FusionService

    /**
     * Threshold is GRANT_RSSI plus the phone offset plus the model's entry in the offset list. For
     * example, a phone offset "3" and a list "0,0,2" for model " AirPods 3 " give -50 + 3 + 2 =
     * -45.
     */
    private fun getGrantRssiOfModel(model: String): Int {
        val phoneOffset = getSystemProperty(PROP_RSSI_OFFSET_OF_PHONE, "0").toInt()
        val modelsOffset = getSystemProperty(PROP_RSSI_OFFSET_OF_AP_MODEL, "0")

        val offsetForPhone = phoneOffset + GRANT_RSSI

        var offsetForModel = 0
        try {
            val modelKey = model.lowercase(Locale.ROOT).trim()
            // One non-integer entry anywhere in the list throws here and drops the model offset to
            // 0 for every model.
            val offsetValues = modelsOffset.split(',').map { it.trim().toInt() }
            val index = DEVICE_MODEL_INDEX_MAP[modelKey]
            // An unknown model key, or an index past the end of the list, also yields 0.
            offsetForModel = index?.let { offsetValues.getOrNull(it) } ?: 0
        } catch (e: Exception) {
            // Parse error, use default
        }

        val result = offsetForPhone + offsetForModel
        Logger2.forest.verboseWithTag("AirpodsScanHelper", "getGrantRssiOfModel ${GRANT_RSSI}  phoneOffset $phoneOffset result $result")
        return result
    }

    /**
     * Calls the static SystemProperties.get(key, default) by reflection, hence the null receiver;
     * any reflective failure returns defaultValue instead.
     */
    private fun getSystemProperty(key: String, defaultValue: String = ""): String {
        return try {
            val systemPropertiesClass = Class.forName("android.os.SystemProperties")
            val getMethod = systemPropertiesClass.getMethod("get", String::class.java, String::class.java)
            getMethod.invoke(null, key, defaultValue) as String
        } catch (e: ReflectiveOperationException) {
            Logger2.forest.warnWithTag(TAG, "Failed to get system property: $key, using default: $defaultValue")
            defaultValue
        }
    }

    /**
     * Returns without waiting for the coroutine, so the listener is registered asynchronously on
     * manager.scope after this method returns.
     */
    fun registerPtc() {
        Logger2.forest.infoWithTag(TAG, "registerPtc")
        mService = FusionService.create()
        Logger2.forest.infoWithTag(TAG, "launch before")
        manager.scope.launch {
            val filter = ScanFilter.Builder()
                .setManufacturerData(AIRPODS_PTC_MANUFACTURER, AIRPODS_PTC_BYTEDATA)
                .build()
            val filter2 = ScanFilter.Builder()
                .setManufacturerData(AIRPODS_PTC_MANUFACTURER, AIRPODS_PTC_BYTEDATA2)
                .build()
            val intentParams = IntentParams.newBuilder()
                .setPackageName("com.heytap.mydevices")
                .setAction("com.oplus.mydevices.CoreService")
                .build()
            val serviceConfig = ServiceConfig.newBuilder()
                .setIntentParams(intentParams)
                .setLaunchType(ServiceLaunchType.START_SERVICE)
                .build()
            val wakeupParams = FusionWakeupParams.newBuilder()
                .setServiceConfig(serviceConfig)
                .setPullUpStrategy(PullUpStrategyType.IMMEDIATE_RESPONSE)
                .build()
            val discoveryOptions = FusionDiscoveryOptions(
                ConnectionClientsImplKt.toStrategyType(DiscoveryStrategy.BLE),
                wakeupParams = wakeupParams,
                discoveryFilter = DiscoveryFilter(DiscoveryFilterType.DISCOVERY_FILTER_TYPE_LE_SCAN, listOf(filter, filter2)),
                minRssi = MINRSSI
            )

            Logger2.forest.infoWithTag(TAG, "begin registerServiceListener ")
            val listener = object : ServiceListener {
                var printLimit = 0

                // Ignores everything while AirpodsUtilsHolder reports no support. A null parse
                // result is dropped, and the type value selects at most one of the two branches
                // below.
                override fun onServiceFound(node: ServiceNode) {
                    if (!AirpodsUtilsHolder.isAirPodsSupported()) {
                        return
                    }

                    val parseResult = AirPodsScanParser.parseBroadcast(node.serviceInfo.serviceData)
                    parseResult?.let {
                        printLimit ++

                        if (parseResult.model.contains("Unknown Model")) {
                            Logger2.forest.errorWithTag(TAG, "onServiceFound unknown model: ${parseResult.model}")
                            // Ends handling of this broadcast, so neither type branch runs for an
                            // unknown model.
                            return@let
                        }

                        if (2 == parseResult.type) {
                            Logger2.forest.verboseWithTag(TAG, "onServiceFound ${AddressMasker.mask(node.toString())}")
                            Logger2.forest.verboseWithTag(TAG, "parseResult $parseResult")

                            val address = node.terminalInfo?.deviceAddress
                            // The bare return statements in this block are non-local: they leave
                            // onServiceFound itself, not just the lambda.
                            address?.let { addr ->
                                try {
                                    if (!AirpodsUtilsHolder.isAirpodsDevice(addr)) {
                                        Logger2.forest.infoWithTag(TAG, " it's not airpods devices ! ${AddressMasker.mask(addr)} , do not response pair dialog  ")
                                        return
                                    }

                                    val rssi = node.terminalInfo?.rssi ?: "0"
                                    // When the node has no device name, the parsed model is used
                                    // as the display name.
                                    val parsedData = DeviceInfo(
                                        addr, parseResult.model,
                                        (if (TextUtils.isEmpty(node.terminalInfo?.deviceName)) parseResult.model else node.terminalInfo?.deviceName)!!,
                                        parseResult.type, parseResult.features, rssi, System.currentTimeMillis(), false
                                    )

                                    // Accepts only readings from the model threshold up to -1.
                                    // With a threshold of -45, a reading of -60 or 0 only
                                    // refreshes lastUpdateTime of an already paired entry. A null
                                    // or non-numeric RSSI makes parseInt throw, which the catch
                                    // below logs.
                                    if (Integer.parseInt(node.terminalInfo?.rssi.orEmpty()) < getGrantRssiOfModel(parsedData.deviceModel) ||
                                        Integer.parseInt(node.terminalInfo?.rssi.orEmpty()) >= 0
                                    ) {
                                        manager.getPairdDevice(addr)?.lastUpdateTime = System.currentTimeMillis()
                                        return
                                    }

                                    // Save data directly (String only)
                                    val jsonString = Gson().toJson(parsedData)
                                    // Saved before the list check, so repeated broadcasts from a
                                    // known device still overwrite its stored JSON.
                                    AirpodsUtilsHolder.saveDeviceInfo(addr, jsonString)

                                    // Handle pairing logic
                                    if (!manager.listDeviceInfoPair.contains(parsedData)) {
                                        // Starts the cleanup job only if none is running, so
                                        // repeated finds do not start extra jobs.
                                        if (manager.mCleanDeviceJob == null) {
                                            manager.startCleanScope()
                                        }
                                        // Clears any pending pair message and open message, so a
                                        // pair broadcast cancels a queued open dialog and leaves
                                        // at most one message 2 pending.
                                        manager.handler.removeMessages(2)
                                        manager.handler.removeMessages(1)
                                        manager.addPairedDevices(parsedData)
                                        Logger2.forest.infoWithTag(TAG, "onServiceFound for pair ${AddressMasker.mask(node.toString())}")
                                        Logger2.forest.infoWithTag(TAG, "Added new device to pair list: ${AddressMasker.mask(parsedData.address)}")

                                        // With the discovery activity already showing, the device
                                        // is only added to the list and no message is posted.
                                        if (!manager.capsuleHelper.isDiscoveryActivityIsShowing()) {
                                            manager.handler.sendEmptyMessageDelayed(2, DELAY_POP_PAIRED_DIALOG)
                                        }
                                    } else {
                                        // Known devices only get their timestamp refreshed, which
                                        // lets the cleanup job treat them as still present.
                                        val pairdDevice = manager.getPairdDevice(addr)
                                        pairdDevice?.lastUpdateTime = System.currentTimeMillis()
                                        Logger2.forest.debugWithTag(TAG, "paired devcies list already contain this device ! ${pairdDevice?.deviceModel.orEmpty()} ${pairdDevice?.address?.let { AddressMasker.mask(it) }.orEmpty()}")
                                    }
                                } catch (e: Exception) {
                                    Logger2.forest.errorWithTag(TAG, "Failed to serialize deviceInfo to JSON or save parseResult to SharedPreference: ${e.message}")
                                }
                            }
                        }

                        // Type 1 uses a fixed -50 cutoff without the per-model offsets. A missing
                        // or unreadable RSSI skips the broadcast.
                        if (1 == parseResult.type) {
                            val openRssi = node.terminalInfo?.rssi?.toIntOrNull() ?: return
                            if (openRssi < -50) {
                                return
                            }

                            // The property defaults to "true", so this branch does nothing unless
                            // the property is set to a different value.
                            if (getSystemProperty("persist.sys.airpods.disable_open_case", "true") == "true") {
                                return
                            }

                            // Bonding is checked by model name, not by address, so any bonded
                            // device with the same model suppresses this broadcast.
                            node.terminalInfo?.deviceAddress?.let { addr ->
                                if (manager.isBondedDevcie(parseResult.model)) {
                                    Logger2.forest.debugWithTag(TAG, "It is a paired device and does not need to respond to the current cover opening broadcast.")
                                    return
                                }

                                val btAddress = addr
                                val data = DeviceInfo(
                                    btAddress,
                                    parseResult.model,
                                    (if (TextUtils.isEmpty(node.terminalInfo?.deviceName)) parseResult.model else node.terminalInfo?.deviceName)!!,
                                    parseResult.type,
                                    parseResult.features,
                                    node.terminalInfo?.rssi ?: "0",
                                    System.currentTimeMillis(),
                                    false
                                )

                                // A pending open message is dropped once the same model is in the
                                // pair list; the device is still added to the open list below.
                                if (manager.openDeviceisInPairedDevice(parseResult.model)) {
                                    Logger2.forest.debugWithTag(TAG, "paired device contain open device , remove open broadcast ! ")
                                    manager.handler.removeMessages(1)
                                }

                                // A new entry notifies listeners and schedules message 1 after 2.5
                                // s; an existing entry only has its timestamp refreshed.
                                if (!manager.listDeviceInfoOpen.contains(data)) {
                                    manager.listDeviceInfoOpen.add(data)
                                    Logger2.forest.debugWithTag(TAG, "Added new device to open list: ${AddressMasker.mask(data.toString())}")
                                    manager.notifyDataAdded()

                                    if (!manager.capsuleHelper.isDiscoveryActivityIsShowing()) {
                                        manager.handler.sendEmptyMessageDelayed(1, DELAY_POP_DIALOG_OPEN_TYPE)
                                    }
                                } else {
                                    manager.getOpenDevice(btAddress)?.lastUpdateTime = System.currentTimeMillis()
                                    Logger2.forest.debugWithTag(TAG, "open device list already contain this devcies !")
                                }

                                // Checked after scheduling, so a reconnected device cancels the
                                // message 1 that was just posted.
                                if (manager.backLinkDeviceContainOpenDeivce()) {
                                    Logger2.forest.debugWithTag(TAG, "The headset has been successfully reconnected and there is no need to open the cover to broadcast.")
                                    manager.handler.removeMessages(1)
                                }
                            }
                        }
                    }
                }
            }
            // Register service listener
            mService.registerServiceListener("Airpods", discoveryOptions, listener)
        }
        // launch does not wait for its block, so this log does not mean the listener is registered
        // yet.
        Logger2.forest.infoWithTag(TAG, "launch end...")
    }
}
