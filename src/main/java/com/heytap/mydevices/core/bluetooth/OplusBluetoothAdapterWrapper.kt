/*
 * Wraps the Android Bluetooth adapter and the OplusBluetoothDevice and BluetoothDeviceWrapper
 * classes behind one singleton used by address or by BluetoothDevice. Most address-based calls
 * first check BLUETOOTH_CONNECT permission and the address format, then resolve the device with
 * getRemoteDevice and return a fixed fallback value (false, -1, "" or "Airpods") when a check
 * fails. Audio devices are picked from bonded devices by metadata, service UUIDs and device class,
 * by the AirPods checks, or by name plus a feature flag. Battery and model reads poll the device
 * for up to four seconds, either blocking the thread or suspending on the IO dispatcher.
 * disconnect and isConnected share a set of addresses, so a BLE disconnect changes how the next
 * connection check for that address is answered.
 */
package com.heytap.mydevices.core.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.OplusBluetoothDevice
import android.content.Context
import android.os.ParcelUuid
import app.core.AddressMasker
import app.core.BluetoothNameUtils
import app.core.Logger2
import app.core.PermissionUtils
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.common.utils.APPFeatureUtils
import com.oplus.mydevices.domain.entities.device.ConnectState
import com.oplus.wrapper.bluetooth.BluetoothDevice as BluetoothDeviceWrapper
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Singleton, so its lazy values, caches and the BLE-disconnect set live for the whole process and
 * are shared by every caller and thread.
 */
object OplusBluetoothAdapterWrapper {

    private const val TAG = "OplusBluetoothAdapterWrapper"

    /**
     * Resolved on first use through BaseApplication.context, so that context must be ready before
     * any member that touches the adapter runs.
     */
    private val bluetoothManager: BluetoothManager by lazy {
        BaseApplication.context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    }

    /**
     * Comes from the manager on first access and is then kept, so an adapter obtained once is
     * reused for the life of the process.
     */
    val bluetoothAdapter by lazy {
        bluetoothManager.adapter
    }

    /**
     * Only the sink, headset and handsfree UUIDs take part in the audio test below; the remaining
     * public UUIDs are exposed for other callers.
     */
    val audioSinkUuid: ParcelUuid = ParcelUuid.fromString("0000110B-0000-1000-8000-00805F9B34FB")
    val audioSourceUuid: ParcelUuid = ParcelUuid.fromString("0000110A-0000-1000-8000-00805F9B34FB")
    val headsetUuid: ParcelUuid = ParcelUuid.fromString("00001108-0000-1000-8000-00805F9B34FB")
    val handsfreeUuid: ParcelUuid = ParcelUuid.fromString("0000111E-0000-1000-8000-00805F9B34FB")
    val handsfreeAudioGatewayUuid: ParcelUuid = ParcelUuid.fromString("0000111F-0000-1000-8000-00805F9B34FB")
    val audioServiceUuid: ParcelUuid = ParcelUuid.fromString("0000184E-0000-1000-8000-00805F9B34FB")
    /**
     * A device counts as AirPods only if its service UUID list holds this exact value and the
     * platform check also agrees.
     */
    private val airpodsUuid: ParcelUuid = ParcelUuid.fromString("74ec2172-0bad-4d01-8f77-997b2be0722a")
    /**
     * Accepts six two-digit hex pairs split by ':' or '-', in either case; isValidAddress also
     * requires BluetoothAdapter.checkBluetoothAddress, which takes only uppercase and colons, so
     * "aa:bb:cc:dd:ee:ff" and "AA-BB-CC-DD-EE-FF" are both rejected.
     */
    private val macPattern: Pattern = Pattern.compile("^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$")

    /**
     * ConcurrentHashMap lets several threads read and write these maps without outside locking.
     */
    val addressCache = ConcurrentHashMap<String, Boolean>()
    val metadataCache = ConcurrentHashMap<String, Boolean>()
    @Volatile
    var stateCache = ConcurrentHashMap<Any, Any>()

    // Returned whenever the real battery info cannot be read
    private val defaultBatteryInfo = intArrayOf(-2, -1, -1, 1, 1, 1)

    /**
     * Each feature flag is read once on first access and kept; later changes in the app feature
     * set are not picked up.
     */
    val isSupportedHandle: Boolean by lazy {
        APPFeatureUtils.isMagHandleSupported(BaseApplication.context)
    }

    val isSupportedZKHandle: Boolean by lazy {
        APPFeatureUtils.isZakeCaseSupported(BaseApplication.context)
    }

    val isSupportedFlash: Boolean by lazy {
        APPFeatureUtils.isOutFlashSupported(BaseApplication.context)
    }

    /**
     * Bonded devices are kept when any of the three tests accepts them; the || stops at the first
     * true test, so the AirPods and accessory checks run only for devices isAudioDevice rejects.
     */
    fun getAudioDevices(): List<BluetoothDevice?> {
        if (!PermissionUtils.hasBluetoothConnectPermission()) {
            Logger2.forest.debugTagged(TAG, "getAudioDevices, missing BLUETOOTH_CONNECT permission")
            return emptyList()
        }
        // After these guards the list is empty when permission is missing, the adapter is absent
        // or switched off, or reading bonded devices throws SecurityException.
        if (bluetoothAdapter == null) {
            Logger2.forest.warnTagged(TAG, "getAudioDevices, bluetoothAdapter is null")
            return emptyList()
        }

        if (!bluetoothAdapter.isEnabled) {
            Logger2.forest.warnTagged(TAG, "getAudioDevices, bluetoothAdapter is not enabled")
            return emptyList()
        }
        
        return try {
            bluetoothAdapter?.bondedDevices?.filter { device: BluetoothDevice ->
                isAudioDevice(device) || isAirpodsDevice(device) || isSpecialAccessory(device)
            } ?: emptyList()
        } catch (e: SecurityException) {
            Logger2.forest.errorWithTag(TAG, "getAudioDevices, SecurityException: " + e.message, e)
            emptyList()
        }
    }

    /**
     * Decides in order: metadata markers first, then a matching service UUID, then the device
     * class; an early match on metadata returns true without looking at UUIDs or class.
     */
    fun isAudioDevice(bluetoothDevice: BluetoothDevice): Boolean {
        if (!PermissionUtils.hasBluetoothConnectPermission()) {
            Logger2.forest.debugTagged(TAG, "isAudioDevice, missing BLUETOOTH_CONNECT permission")
            return false
        }
        Logger2.forest.debugWithTag(TAG, "isAudioDevice, name = "+ bluetoothDevice.name?.let { AddressMasker.maskName(it) } + ", "+ bluetoothDevice.address?.let { AddressMasker.maskAddress(it) })

        // metadata key 17 (device type)
        val data = getStringMetadata(bluetoothDevice, 17)
        Logger2.forest.debugWithTag(TAG, "getStringMetaData, data = $data")

        // A value containing "Carkit" or the earbuds marker is enough on its own; a null or empty
        // value from getStringMetadata falls through to the UUID check.
        if (data != null && data.contains("Carkit")) {
            Logger2.forest.debugWithTag(TAG, "isAudioDevice, bluetoothDevice is car device: ${bluetoothDevice.name?.let { AddressMasker.maskName(it) }}")
            return true
        }

        if (data != null && data.contains("oplusEarBuds")) {
            Logger2.forest.debugWithTag(TAG, "isAudioDevice, bluetoothDevice is oplusEarBuds device: ${bluetoothDevice.name?.let { AddressMasker.maskName(it) }}")
            return true
        }

        val uuids = bluetoothDevice.uuids
        if (uuids == null) {
            Logger2.forest.warnTagged(TAG, "isAudioDevice, uuids is null for device: ${bluetoothDevice.name?.let { AddressMasker.maskName(it) }}")
            return false
        }

        var audioUuid: ParcelUuid? = null
        // Stops at the first UUID equal to audio sink, headset or handsfree; audio source and
        // gateway UUIDs do not count.
        for (ii in uuids) {
            if (audioSinkUuid == ii || headsetUuid == ii || handsfreeUuid == ii) {
                audioUuid = ii
                break
            }
        }

        if (audioUuid != null) {
            Logger2.forest.debugWithTag(TAG, "isAudioDevice, Found matching UUID: ${audioUuid.uuid.toString().let { AddressMasker.maskName(it) }}")
        } else {
            Logger2.forest.debugWithTag(TAG, "isAudioDevice, No matching UUID found")
        }

        // A matching UUID is necessary but not sufficient; without one the device is rejected and
        // the class is never read.
        if (audioUuid != null) {
            val btClass = bluetoothDevice.bluetoothClass
            if (btClass == null) {
                Logger2.forest.warnTagged(TAG, "isAudioDevice, btClass is null for device: ${bluetoothDevice.name?.let { AddressMasker.maskName(it) }}")
                return false
            }

            val hasAudioService = btClass.hasService(BluetoothClass.Service.AUDIO)
            val isAudioVideoMajorDevice = btClass.majorDeviceClass == BluetoothClass.Device.Major.AUDIO_VIDEO
            val isWatch = btClass.deviceClass == BluetoothClass.Device.WEARABLE_WRIST_WATCH
            val isComputer = btClass.majorDeviceClass == BluetoothClass.Device.Major.COMPUTER

            Logger2.forest.infoWithTag(TAG, "filterAudioDevices, majorDeviceClass: ${btClass.majorDeviceClass}, deviceClass: ${btClass.deviceClass}, hasAudioService: $hasAudioService, isAudioVideoMajorDevice: $isAudioVideoMajorDevice, isWatchDevice = $isWatch, isComputerDevice = $isComputer")

            // Example: a wrist watch that advertises the audio service yields (true || x) && !true
            // = false; a computer is likewise rejected even with an audio/video class.
            return (hasAudioService || isAudioVideoMajorDevice) && !isWatch && !isComputer
        }

        Logger2.forest.warnTagged(TAG, "${bluetoothDevice.address?.let { AddressMasker.maskAddress(it) }} isAudioDevice, return false")
        return false
    }

    /**
     * Both tests must pass, so an address is valid only in the uppercase, colon-separated form of
     * six hex pairs.
     */
    fun isValidAddress(address: String): Boolean {
        val isValid = macPattern.matcher(address).matches() && BluetoothAdapter.checkBluetoothAddress(address)
        return isValid
    }

    /**
     * Blocks the calling thread while it polls, so it should not run on the main thread; every
     * failure, including timeout, returns defaultBatteryInfo.
     */
    fun getBatteryInfo(address: String) : IntArray {
        if (!PermissionUtils.hasBluetoothConnectPermission()) {
            Logger2.forest.debugTagged(TAG, "getBatteryInfo, missing BLUETOOTH_CONNECT permission")
            return defaultBatteryInfo
        }

        if (!isValidAddress(address)) {
            Logger2.forest.debugTagged(TAG, "getBatteryInfo, invalid Bluetooth address: ${AddressMasker.maskAddress(address)}")
            return defaultBatteryInfo
        }

        // getRemoteDevice gives a device object for any well-formed address, whether or not it is
        // paired or in range, so the polling below is what shows if real data exists.
        val bluetoothDevice = bluetoothAdapter.getRemoteDevice(address)
        val oplusBluetoothDevice = OplusBluetoothDevice(bluetoothDevice)

        Logger2.forest.debugTagged(TAG, "getBatteryInfo")

        // With 4000 ms and 100 ms steps the loop sleeps at most 40 times before giving up.
        val timeout = 4000L
        val checkInterval = 100L
        var elapsed = 0L

        while (elapsed < timeout) {
            // Adapter state is checked on every pass, so turning Bluetooth off ends the wait
            // within one interval.
            if (bluetoothAdapter == null) {
                Logger2.forest.warnTagged(TAG, "getBatteryInfo, bluetoothAdapter is null")
                return defaultBatteryInfo
            }

            if (!bluetoothAdapter.isEnabled) {
                Logger2.forest.warnTagged(TAG, "getBatteryInfo, bluetoothAdapter is not enabled")
                return defaultBatteryInfo
            }

            // batteryInfo is read again for the log and for the return value, so the returned
            // array can come from a later read than the one AirpodsUtilsHolder.hasAnyStatus
            // accepted.
            if (AirpodsUtilsHolder.hasAnyStatus(oplusBluetoothDevice.batteryInfo)) {
                val batteryStr = oplusBluetoothDevice.batteryInfo.contentToString()
                Logger2.forest.debugTagged(TAG, "getBatteryInfo IO $batteryStr")
                val batteryInfo = oplusBluetoothDevice.batteryInfo
                return batteryInfo
            }
            try {
                Thread.sleep(checkInterval)
                elapsed += checkInterval
            } catch (e: InterruptedException) {
                Logger2.forest.errorWithTag(TAG, "getBatteryInfoSync, interrupted: " + e.message, e)
                return defaultBatteryInfo
            }
        }

        Logger2.forest.debugTagged(TAG, "getBatteryInfo timeout after 4 seconds")
        return defaultBatteryInfo
    }

    /**
     * Same checks and fallbacks as getBatteryInfo, but the wait runs on Dispatchers.IO and uses
     * delay, so it suspends instead of blocking and can be cancelled by the caller's coroutine.
     */
    suspend fun getBatteryInfoAsync(address: String): IntArray {
        if (!PermissionUtils.hasBluetoothConnectPermission()) {
            Logger2.forest.debugTagged(TAG, "getBatteryInfo, missing BLUETOOTH_CONNECT permission")
            return defaultBatteryInfo
        }

        if (!isValidAddress(address)) {
            Logger2.forest.debugTagged(TAG, "getBatteryInfo, invalid Bluetooth address: ${AddressMasker.maskAddress(address)}")
            return defaultBatteryInfo
        }

        // Resolving the device happens on the caller's dispatcher; only the polling loop moves to
        // IO.
        val bluetoothDevice = bluetoothAdapter.getRemoteDevice(address)
        val oplusBluetoothDevice = OplusBluetoothDevice(bluetoothDevice)

        Logger2.forest.debugTagged(TAG, "getBatteryInfo")

        return withContext(Dispatchers.IO) {
            val timeout = 4000L
            val checkInterval = 100L
            var elapsed = 0L

            while (elapsed < timeout) {
                if (bluetoothAdapter == null) {
                    Logger2.forest.warnTagged(TAG, "getBatteryInfo, bluetoothAdapter is null")
                    return@withContext defaultBatteryInfo
                }

                if (!bluetoothAdapter.isEnabled) {
                    Logger2.forest.warnTagged(TAG, "getBatteryInfo, bluetoothAdapter is not enabled")
                    return@withContext defaultBatteryInfo
                }

                if (AirpodsUtilsHolder.hasAnyStatus(oplusBluetoothDevice.batteryInfo)) {
                    val batteryStr = oplusBluetoothDevice.batteryInfo.contentToString()
                    Logger2.forest.debugTagged(TAG, "getBatteryInfo IO $batteryStr")
                    val batteryInfo = oplusBluetoothDevice.batteryInfo
                    return@withContext batteryInfo
                }
                // delay is where cancellation is seen; a cancelled caller gets
                // CancellationException rather than the default array.
                delay(checkInterval)
                elapsed += checkInterval
            }

            Logger2.forest.debugTagged(TAG, "getBatteryInfo timeout after 4 seconds")
            return@withContext defaultBatteryInfo
        }
    }

    /**
     * Writes the feature value directly, then reports the resulting state for feature 4 to
     * AirpodsStatusObserver on a background coroutine, whatever key was written.
     */
    fun setExtendFeatureStatus(address: String, key: Int, value: Int) {
        if (!PermissionUtils.hasBluetoothConnectPermission()) {
            Logger2.forest.debugTagged(TAG, "setExtendFeatureStatus, missing BLUETOOTH_CONNECT permission")
            return
        }

        if (!isValidAddress(address)) {
            Logger2.forest.debugTagged(TAG, "setExtendFeatureStatus, invalid Bluetooth address: ${AddressMasker.maskAddress(address)}")
            return
        }

        val bluetoothDevice = bluetoothAdapter.getRemoteDevice(address)
        val oplusBluetoothDevice = OplusBluetoothDevice(bluetoothDevice)
        Logger2.forest.debugTagged(TAG, "setExtendFeatureStatus $key $value")
        oplusBluetoothDevice.setExtendFeatureStatus(key, value)
        // Each call creates its own scope with a SupervisorJob, so the notification is not tied to
        // any caller's lifecycle and cannot be cancelled from outside.
        CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            // Waiting 100 ms gives the written value time to be reflected before
            // getExtendFeatureStatus reads it back.
            delay(100)
            AirpodsStatusObserver.getInstance().notifyNoiseModeChanged(
                bluetoothDevice,
                OplusBluetoothAdapterWrapper.getExtendFeatureStatus(
                    bluetoothDevice,
                    4
                )
            )
        }
    }

    /**
     * Concurrent key set holding addresses whose last disconnect was marked as BLE; entries are
     * removed by isConnected or by a non-BLE disconnect.
     */
    private val bleDisconnectAddresses: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /**
     * Records isBleConnection for this address; the next isConnected call for that address then
     * takes the classic path once and clears the record.
     */
    fun disconnect(address: String, isBleConnection: Boolean = false): Boolean {
        if (!PermissionUtils.hasBluetoothConnectPermission()) {
            Logger2.forest.debugTagged(TAG, "disconnect, missing BLUETOOTH_CONNECT permission")
            return false
        }

        if (!isValidAddress(address)) {
            Logger2.forest.debugTagged(TAG, "disconnect, invalid Bluetooth address: ${AddressMasker.maskAddress(address)}")
            return false
        }

        Logger2.forest.debugTagged(TAG, "disconnect")
        // The record is changed before the disconnect request is sent, so a concurrent isConnected
        // already sees the new state; a non-BLE call clears any earlier BLE record.
        if (isBleConnection) bleDisconnectAddresses.add(address) else bleDisconnectAddresses.remove(address)
        val bluetoothDevice = bluetoothAdapter.getRemoteDevice(address)
        BluetoothDeviceWrapper(bluetoothDevice).disconnect()

        // True only means the request was issued; it does not report whether the link actually
        // dropped.
        return true
    }

    fun isConnected(address: String): Boolean {
        if (!PermissionUtils.hasBluetoothConnectPermission()) {
            Logger2.forest.debugTagged(TAG, "isConnected, missing BLUETOOTH_CONNECT permission")
            return false
        }

        if (!isValidAddress(address)) {
            Logger2.forest.debugTagged(TAG, "isConnected, invalid Bluetooth address: ${AddressMasker.maskAddress(address)}")
            return false
        }

        val bluetoothDevice = bluetoothAdapter.getRemoteDevice(address)
        
        // An LE-type device is reported connected only if it appears among the GATT-connected
        // devices. After disconnect(..., true), one call for that address skips this check and
        // uses the classic query instead.
        if (!bleDisconnectAddresses.remove(address) && bluetoothDevice.type == BluetoothDevice.DEVICE_TYPE_LE) {
            // Check if BLE device is connected using BLE-specific method
            val connectedBleDevices = getConnectedBleDevices()
            // Matching is by exact string equality of addresses, so the address passed in must use
            // the same form the platform reports.
            val isBleConnected = connectedBleDevices.any { it.address == address }
            Logger2.forest.debugWithTag(TAG, "BLE device address: ${AddressMasker.maskAddress(address)}, isConnected: $isBleConnected")
            return isBleConnected
        } else {
            // The record for this address is cleared in the check above, so a BLE disconnect
            // affects exactly one later isConnected call for that address.
            // Use SDK method for non-BLE devices (Classic Bluetooth)
            val result = BluetoothDeviceWrapper(bluetoothDevice).isConnected()
            Logger2.forest.debugWithTag(TAG, "Classic BT device address: ${AddressMasker.maskAddress(address)}, isConnected: $result")
            return result
        }
    }

    /**
     * Only CONNECTED or DISCONNECTED can come from here, since isConnected returns a plain
     * Boolean.
     */
    fun getConnectState(address: String): ConnectState {
        return if (isConnected(address)) ConnectState.CONNECTED else ConnectState.DISCONNECTED
    }

    /**
     * The four known profile states map one to one; any other integer falls back to a live
     * isConnected query and so may consume a pending BLE-disconnect record.
     */
    fun toConnectState(state: Int, address: String): ConnectState {
        return when (state) {
            BluetoothProfile.STATE_DISCONNECTED -> ConnectState.DISCONNECTED
            BluetoothProfile.STATE_CONNECTING -> ConnectState.CONNECTING
            BluetoothProfile.STATE_CONNECTED -> ConnectState.CONNECTED
            BluetoothProfile.STATE_DISCONNECTING -> ConnectState.DISCONNECTING
            else -> getConnectState(address)
        }
    }

    /**
     * Gives the same mapping and the same fallback as toConnectState.
     */
    fun parseConnectState(state: Int, address: String): ConnectState {
        return when (state) {
            BluetoothProfile.STATE_DISCONNECTED -> ConnectState.DISCONNECTED
            BluetoothProfile.STATE_CONNECTING -> ConnectState.CONNECTING
            BluetoothProfile.STATE_CONNECTED -> ConnectState.CONNECTED
            BluetoothProfile.STATE_DISCONNECTING -> ConnectState.DISCONNECTING
            else -> getConnectState(address)
        }
    }

    fun connect(address: String): Boolean {
        if (!PermissionUtils.hasBluetoothConnectPermission()) {
            Logger2.forest.debugTagged(TAG, "connect, missing BLUETOOTH_CONNECT permission")
            return false
        }

        if (!isValidAddress(address)) {
            Logger2.forest.debugTagged(TAG, "connect, invalid Bluetooth address: ${AddressMasker.maskAddress(address)}")
            return false
        }

        // The request is fire-and-forget: true means the call was made, not that a link exists.
        val bluetoothDevice = bluetoothAdapter.getRemoteDevice(address)
        Logger2.forest.debugTagged(TAG, "connect")
        BluetoothDeviceWrapper(bluetoothDevice).connect()
        
        return true
    }

    /**
     * Lists devices connected over the GATT profile through the manager; any exception, not only
     * SecurityException, yields an empty list.
     */
    private fun getConnectedBleDevices(): List<BluetoothDevice> {
        if (!PermissionUtils.hasBluetoothConnectPermission()) {
            Logger2.forest.debugTagged(TAG, "getConnectedBleDevices, missing BLUETOOTH_CONNECT permission")
            return emptyList()
        }

        if (!bluetoothAdapter.isEnabled) {
            Logger2.forest.warnTagged(TAG, "getConnectedBleDevices, bluetoothAdapter is not enabled")
            return emptyList()
        }

        return try {
            val connectedDevices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT)
            Logger2.forest.debugWithTag(TAG, "getConnectedBleDevices, found ${connectedDevices.size} connected BLE devices")
            
            connectedDevices.forEach { device ->
                Logger2.forest.debugWithTag(TAG,
                    "  - BLE device: ${device.name?.let { AddressMasker.maskName(it) }}, address: ${AddressMasker.maskAddress(device.address)}")
            }
            
            connectedDevices
        } catch (e: Exception) {
            Logger2.forest.errorWithTag(TAG, "getConnectedBleDevices, exception: " + e.message, e)
            emptyList()
        }
    }

    /**
     * Returns "" when permission is missing or the address is invalid; otherwise the text of
     * whatever BluetoothNameUtils.getBluetoothClass returns for the device.
     */
    fun getBluetoothClassString(address: String): String {
        if (!PermissionUtils.hasBluetoothConnectPermission()) {
            Logger2.forest.debugTagged(TAG, "getExtendFeatureStatus, missing BLUETOOTH_CONNECT permission")
            return ""
        }

        if (!isValidAddress(address)) {
            Logger2.forest.debugTagged(TAG, "getExtendFeatureStatus, invalid Bluetooth address: $address")
            return ""
        }

        val bluetoothDevice = bluetoothAdapter.getRemoteDevice(address)
        return BluetoothNameUtils.getBluetoothClass(bluetoothDevice).toString()
    }

    /**
     * The answer depends only on the given state once permission is present, with CONNECTING
     * counted as online, while a missing permission makes every state offline.
     */
    fun isOnline(connectState: ConnectState): Boolean {
        if (!PermissionUtils.hasBluetoothConnectPermission()) {
            Logger2.forest.debugTagged(TAG, "isOnline, missing BLUETOOTH_CONNECT permission")
            return false
        }

        return connectState == ConnectState.CONNECTED || connectState == ConnectState.CONNECTING
    }

    /**
     * Unless skipDelay is true, the calling thread sleeps 200 ms before reading; -1 is returned
     * when permission is missing or the address is invalid.
     */
    fun getBatteryLevel(address: String, skipDelay: Boolean = false): Int {
        if (!PermissionUtils.hasBluetoothConnectPermission()) {
            Logger2.forest.debugTagged(TAG, "getBatteryLevel, missing BLUETOOTH_CONNECT permission")
            return -1
        }

        if (!isValidAddress(address)) {
            Logger2.forest.debugTagged(TAG, "getBatteryLevel, invalid Bluetooth address: ${AddressMasker.maskAddress(address)}")
            return -1
        }

        if (!skipDelay) {
            Thread.sleep(200)
        }
        val bluetoothDevice = bluetoothAdapter.getRemoteDevice(address)
        val bluetoothDeviceWrapper = BluetoothDeviceWrapper(bluetoothDevice)

        // batteryLevel is read once for the log and again for the return, so the two values can
        // differ.
        Logger2.forest.debugWithTag(TAG, "getBatteryLevel, batteryLevel = ${bluetoothDeviceWrapper.batteryLevel}, isConnected = ${bluetoothDeviceWrapper.isConnected}")
        return bluetoothDeviceWrapper.batteryLevel
    }

    /**
     * A null device gives -1; otherwise the mask comes straight from OplusBluetoothDevice with no
     * permission or adapter check.
     */
    fun getDeviceExtendFeatureMask(device: BluetoothDevice?): Int {
        if (device == null) {
            return -1
        }
        val oplusBluetoothDevice = OplusBluetoothDevice(device)
        Logger2.forest.debugWithTag(TAG, "getDeviceExtendFeatureMask ${oplusBluetoothDevice.deviceExtendFeatureMask}")
        return oplusBluetoothDevice.deviceExtendFeatureMask
    }

    /**
     * Unlike most address-based calls, this one does not check permission or adapter state, only
     * the address format.
     */
    fun getDeviceExtendFeatureMaskByAddress(address: String): Int {
        if (!isValidAddress(address)) {
            Logger2.forest.debugTagged(TAG, "getDeviceExtendFeatureMask, invalid Bluetooth address: ${AddressMasker.maskAddress(address)}")
            return -1
        }
        val bluetoothDevice = bluetoothAdapter.getRemoteDevice(address)
        val oplusBluetoothDevice = OplusBluetoothDevice(bluetoothDevice)
        Logger2.forest.debugWithTag(TAG, "getDeviceExtendFeatureMask address ${oplusBluetoothDevice.deviceExtendFeatureMask}")
        return oplusBluetoothDevice.deviceExtendFeatureMask
    }

    /**
     * A null device gives 1 here, while getExtendFeatureStatusByAddress uses -1 for its failures,
     * so callers must not treat both results the same way.
     */
    fun getExtendFeatureStatus(device: BluetoothDevice?, feature: Int): Int {
        if (device == null) {
            return 1
        }

        val oplusBluetoothDevice = OplusBluetoothDevice(device)
        Logger2.forest.debugTagged(TAG, "getExtendFeatureStatus $feature")
        return oplusBluetoothDevice.getExtendFeatureStatus(feature)
    }

    /**
     * Uses the static default adapter rather than the cached bluetoothAdapter and checks no
     * permission.
     */
    fun isDefaultAdapterEnabled(): Boolean {
        val defaultAdapter = BluetoothAdapter.getDefaultAdapter()
        return defaultAdapter != null && defaultAdapter.isEnabled()
    }

    /**
     * Returns -1 on missing permission, invalid address, or an absent or disabled adapter; the
     * status is read twice, once for the log and once for the result.
     */
    fun getExtendFeatureStatusByAddress(address: String, feature: Int): Int {
        if (!PermissionUtils.hasBluetoothConnectPermission()) {
            Logger2.forest.debugTagged(TAG, "getExtendFeatureStatus, missing BLUETOOTH_CONNECT permission")
            return -1
        }

        if (!isValidAddress(address)) {
            Logger2.forest.debugTagged(TAG, "getExtendFeatureStatus, invalid Bluetooth address: ${AddressMasker.maskAddress(address)}")
            return -1
        }

        if (bluetoothAdapter == null) {
            Logger2.forest.warnTagged(TAG, "getExtendFeatureStatus, bluetoothAdapter is null")
            return -1
        }

        if (!bluetoothAdapter.isEnabled) {
            Logger2.forest.warnTagged(TAG, "getExtendFeatureStatus, bluetoothAdapter is not enabled")
            return -1
        }

        val bluetoothDevice = bluetoothAdapter.getRemoteDevice(address)
        val oplusBluetoothDevice = OplusBluetoothDevice(bluetoothDevice)
        Logger2.forest.debugTagged(TAG, "getExtendFeatureStatus $feature ${oplusBluetoothDevice.getExtendFeatureStatus(feature)}")
        return oplusBluetoothDevice.getExtendFeatureStatus(feature)
    }

    /**
     * True means the removal request was issued; the bond state change itself happens
     * asynchronously in the platform.
     */
    fun removeBond(address: String): Boolean {
        if (!PermissionUtils.hasBluetoothConnectPermission()) {
            Logger2.forest.debugTagged(TAG, "removeBond, missing BLUETOOTH_CONNECT permission")
            return false
        }

        if (!isValidAddress(address)) {
            Logger2.forest.debugTagged(TAG, "removeBond, invalid Bluetooth address: ${AddressMasker.maskAddress(address)}")
            return false
        }

        val bluetoothDevice = bluetoothAdapter.getRemoteDevice(address)
        BluetoothDeviceWrapper(bluetoothDevice).removeBond()
        Logger2.forest.infoWithTag(TAG, "remove bond, address = ${AddressMasker.maskAddress(address)}")
        return true
    }

    /**
     * Returns false without touching the device when AirPods support is off or the device is null.
     */
    fun isAirpodsDevice(device: BluetoothDevice?): Boolean {
        if (!AirpodsUtilsHolder.isAirPodsSupported()) {
            return false
        }

        if (device == null) {
            return false
        }

        try {
            val uuids = device.uuids
            if (uuids == null) {
                Logger2.forest.warnTagged(TAG, "checkIsAirpodsDevice uuid is null")
                return false
            }

            Logger2.forest.debugWithTag(TAG, "checkIsAirpodsDevice ${uuids.contains(airpodsUuid)}")
            val oplusBluetoothDevice = OplusBluetoothDevice(device)
            // The && means checkIsAirpodsDevice is called only when the UUID list already holds
            // airpodsUuid.
            val result = uuids.contains(airpodsUuid) &&
                       oplusBluetoothDevice.checkIsAirpodsDevice()
            return result
        } catch (e: SecurityException) {
            Logger2.forest.errorWithTag(TAG, "Bluetooth permission denied", e)
            return false
        }
    }

    /**
     * Same decision as isAirpodsDevice but starts from an address, adding the permission and
     * format checks first.
     */
    fun isAirpodsDeviceByAddress(address: String): Boolean {
        if (!AirpodsUtilsHolder.isAirPodsSupported()) {
            return false
        }

        if (!PermissionUtils.hasBluetoothConnectPermission()) {
            Logger2.forest.debugTagged(TAG, "checkIsAirpodsDevice, missing BLUETOOTH_CONNECT permission")
            return false
        }

        if (!isValidAddress(address)) {
            Logger2.forest.debugTagged(TAG, "checkIsAirpodsDevice, invalid Bluetooth address: $address")
            return false
        }

        val bluetoothDevice = bluetoothAdapter.getRemoteDevice(address)
        try {
            val uuids = bluetoothDevice.uuids
            if (uuids == null) {
                Logger2.forest.warnTagged(TAG, "checkIsAirpodsDevice uuid is null")
                return false
            }

            Logger2.forest.debugWithTag(TAG, "checkIsAirpodsDevice address ${uuids.contains(airpodsUuid)}")
            val oplusBluetoothDevice = OplusBluetoothDevice(bluetoothDevice)
            val result = uuids.contains(airpodsUuid) && oplusBluetoothDevice.checkIsAirpodsDevice()
            return result
        } catch (e: SecurityException) {
            Logger2.forest.errorWithTag(TAG, "Bluetooth permission denied", e)
            return false
        }
    }

    /**
     * Every failure path, including timeout, returns the literal "Airpods", so callers cannot tell
     * a fallback from a real model of that name.
     */
    suspend fun getAirpodsModelAsync(address: String): String {
        if (!PermissionUtils.hasBluetoothConnectPermission()) {
            Logger2.forest.debugTagged(TAG, "getAirpodsModel, missing BLUETOOTH_CONNECT permission")
            return "Airpods"
        }

        if (!isValidAddress(address)) {
            Logger2.forest.debugTagged(TAG, "getAirpodsModel, invalid Bluetooth address: ${AddressMasker.maskAddress(address)}")
            return "Airpods"
        }

        if (bluetoothAdapter == null) {
            Logger2.forest.warnTagged(TAG, "getAirpodsModel2, bluetoothAdapter is null")
            return "Airpods"
        }

        if (!bluetoothAdapter.isEnabled) {
            Logger2.forest.warnTagged(TAG, "getAirpodsModel2, bluetoothAdapter is not enabled")
            return "Airpods"
        }

        val device = bluetoothAdapter.getRemoteDevice(address)
        val oplusBluetoothDevice = OplusBluetoothDevice(device)

        Logger2.forest.debugTagged(TAG, "getAirpodsModel address")
        return withContext(Dispatchers.IO) {
            val timeout = 4000L
            // 200 ms steps over 4000 ms allow at most 20 polls.
            val checkInterval = 200L
            var elapsed = 0L

            while (elapsed < timeout) {
                val model = oplusBluetoothDevice.deviceModel
                // "Unknown" is treated like null, meaning the model is not available yet, so
                // polling goes on.
                if (model != null && model != "Unknown") {
                    Logger2.forest.debugTagged(TAG, "getApModel IO ${AddressMasker.maskName(model)}")
                    return@withContext model
                }
                // Adapter state is checked only after the first model read and delay, so one read
                // happens even if Bluetooth has just been turned off.
                delay(checkInterval)
                elapsed += checkInterval

                if (bluetoothAdapter == null) {
                    Logger2.forest.warnTagged(TAG, "getAirpodsModel3, bluetoothAdapter is null")
                    return@withContext "Airpods"
                }

                if (!bluetoothAdapter.isEnabled) {
                    Logger2.forest.warnTagged(TAG, "getAirpodsModel3, bluetoothAdapter is not enabled")
                    return@withContext "Airpods"
                }
            }
            return@withContext "Airpods"
        }
    }

    /**
     * Blocking form of the model wait with the same 20-poll limit; unlike the async form it checks
     * the adapter before each read, and returns "Airpods" for a null device, a disabled adapter, a
     * timeout or an interrupt.
     */
    fun waitForAirpodsModel(device: BluetoothDevice?): String {
        if (device == null) {
            return "Airpods"
        }

        val oplusBluetoothDevice = OplusBluetoothDevice(device)
        Logger2.forest.debugTagged(TAG, "getAirpodsModel")
        
        var elapsed = 0L
        val checkInterval = 200L
        val timeout = 4000L

        while (elapsed < timeout) {
            if (bluetoothAdapter == null) {
                Logger2.forest.warnTagged(TAG, "getAirpodsModel, bluetoothAdapter is null")
                return "Airpods"
            }
            if (!bluetoothAdapter.isEnabled) {
                Logger2.forest.warnTagged(TAG, "getAirpodsModel, bluetoothAdapter is not enabled")
                return "Airpods"
            }

            val deviceModel = oplusBluetoothDevice.deviceModel
            if (deviceModel != null && deviceModel != "Unknown") {
                Logger2.forest.debugTagged(TAG, "getApModel IO ${AddressMasker.maskName(deviceModel)}")
                return deviceModel
            }

            try {
                Thread.sleep(checkInterval)
                elapsed += checkInterval
            } catch (e: InterruptedException) {
                Logger2.forest.errorWithTag(TAG, "getAirpodsModel, interrupted: " + e.message, e)
                // break leaves the loop and falls through to the fallback return rather than
                // returning from inside the catch.
                break
            }
        }
        
        return "Airpods"
    }

    /**
     * Returns null for a null device, a missing value or any Throwable; returns "" when neither
     * connect nor privileged permission is held; otherwise decodes the raw bytes as UTF-8.
     */
    fun getStringMetadata(device: BluetoothDevice?, key: Int): String? {
        if (device == null) {
            return null
        }

        return try {
            // Either permission is enough to go on; only the lack of both stops the read.
            if (!PermissionUtils.hasBluetoothConnectPermission() &&
                !PermissionUtils.hasBluetoothPrivilegedPermission()) {
                Logger2.forest.debugTagged(TAG, "getStringMetaData, missing BLUETOOTH_CONNECT permission")
                return ""
            }

            val data = BluetoothDeviceWrapper(device).getMetadata(key)
            
            data?.let { bytes ->
                String(bytes, Charsets.UTF_8)
            }
        } catch (e: Throwable) {
            Logger2.forest.errorWithTag(TAG, "getStringMetaData failed: " + e.message, e)
            null
        }
    }

    /**
     * Example: bytes 0x0A and 0xFF give "0a" and "ff"; masking with 0xFF turns negative bytes such
     * as -1 into 255, and the leading zero keeps every byte two characters wide.
     */
    private fun toHex(bArr: ByteArray?): String {
        if (bArr == null || bArr.isEmpty()) {
            Logger2.forest.warnTagged(TAG, "toHex input is empty, return")
            return ""
        }
        val sb = StringBuilder()
        for (b in bArr) {
            val i = b.toInt() and 0xFF
            if (i < 16) {
                sb.append("0")
            }
            sb.append(i.toString(16))
        }
        return sb.toString()
    }

    /**
     * An empty input gives "" without hashing; otherwise the UTF-8 bytes are hashed and the
     * 16-byte MD5 digest becomes 32 lowercase hex characters.
     */
    fun md5Hash(strSrc: String): String {
        if (strSrc.isEmpty()) {
            return ""
        }

        return try {
            val instance = MessageDigest.getInstance("MD5")
            instance.update(strSrc.toByteArray(StandardCharsets.UTF_8))
            toHex(instance.digest())
        } catch (e: NoSuchAlgorithmException) {
            Logger2.forest.errorWithTag(TAG, "getMD5Str, NoSuchAlgorithmException: ", e)
            ""
        }
    }

    /**
     * A device matches only when its name contains one of three fixed substrings and the matching
     * feature flag is on; a null name returns false.
     */
    fun isSpecialAccessory(device: BluetoothDevice?): Boolean {
        if (device == null) {
            return false
        }

        try {
            val name = device.name ?: return false
            
            // Each flag is evaluated even when its substring test already failed, since the
            // logging below reads all three, so the first call triggers every lazy feature lookup.
            val isFlashDevice = name.contains("OPPO-FLASH") && isSupportedFlash
            val isHandleDevice = name.contains("PGYTECH-MagCam 2") && isSupportedHandle
            val isZkDevice = name.contains("OPPO-Camera Case") && isSupportedZKHandle

            Logger2.forest.debugWithTag(TAG, "isSupportedFlash = ${isSupportedFlash}  isSupportedHandle = ${isSupportedHandle} isSupportedZKHandle ${isSupportedZKHandle} isFlashDevice = $isFlashDevice  isHandleDevice = $isHandleDevice isZKDevice $isZkDevice")

            return isFlashDevice || isHandleDevice || isZkDevice
        } catch (e: SecurityException) {
            Logger2.forest.errorWithTag(TAG, "Bluetooth permission denied", e)
            return false
        }
    }

    /**
     * Reads the cached adapter's state only after the permission check; a missing permission
     * reports Bluetooth as off.
     */
    fun isBluetoothOn(): Boolean {
        if (!PermissionUtils.hasBluetoothConnectPermission()) {
            Logger2.forest.debugTagged(TAG, "getBluetoothOnState, missing BLUETOOTH_CONNECT permission")
            return false
        }
        
        return bluetoothAdapter.isEnabled
    }
}
