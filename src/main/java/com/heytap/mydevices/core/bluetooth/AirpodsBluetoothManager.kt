/*
 * Tracks one chosen Bluetooth earbud device and turns platform Bluetooth events into a small
 * string state machine that it reports to a ConnectionStateListener. Broadcasts caught by
 * mReceiver, the profile checks in setDevice and the bond request in startBound all pass through
 * stateUpdate. stateUpdate drops repeated states and, on STATE_CONNECTED, removes the 20-second
 * bond timeout from the main-thread handler and starts a 3-second device info fetch on the
 * coroutine scope. Audio sharing runs separately: startSharingWithTimeout starts it and arms a
 * 15-second timeout, and SharingStateCallback turns the platform's answer into success or failure
 * for the sharing listener. The expected order is construct, then registerBluetoothBroadCast and
 * setDevice; onDestroy tears all of it down and cancels the scope, so the instance cannot be used
 * again.
 */
package com.heytap.mydevices.core.bluetooth

import app.core.AddressMasker
import app.core.BluetoothNameUtils
import app.core.Logger2
import app.core.PermissionUtils
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.OplusBluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.core.device.airpods.DeviceInfo
import com.oplus.bluetooth.OplusA2dpSharingManager
import com.oplus.bluetooth.OplusA2dpSharingStateCallback
import com.oplus.bluetooth.OplusBluetoothExtendFeatureCallback
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class AirpodsBluetoothManager {
    /**
     * Receives the devices a profile proxy reports as connected; setDevice passes anonymous
     * instances that look for the stored device's address in the list.
     */
    interface A2dpOrHfpConnectDeviceCallback {
        fun deviceConnectedCallback(connectDevice: List<BluetoothDevice>)
    }

    /**
     * wasInProgress is true only when a startSharingWithTimeout request was still waiting for its
     * answer when the platform reported the start; receiver is the secondary device from that
     * report.
     */
    interface AirpodsSharingStatusListener {
        fun onSharingFailure()
        fun onSharingSuccess(wasInProgress: Boolean, receiver: BluetoothDevice?)
    }

    interface BluetoothStateListener {
        fun onBluetoothDisabled()
        fun onBluetoothEnabled()
    }

    /**
     * state is always one of the STATE_* strings in the companion object, and bluetoothDevice is
     * never null because stateUpdate returns early on null.
     */
    interface ConnectionStateListener {
        fun stateCallback(state: String, bluetoothDevice: BluetoothDevice?)
    }

    interface DeviceInfoListener {
        fun batteryCallback(batterys: IntArray)
        fun deviceModelCallback(modleStr: String)
        fun featureConversationCallback(showPromt: Int)
        fun featureMaskCallback(maskResult: Int)
        fun featureNoiseCallback(noiseResult: Int)
        fun featureSupportMonauralSwitchCallback(supportWearDetection: Int)
        fun featureWearCallback(wearResult: Int)
        fun getWearStatus(status: Int)
        fun wearSwitchStatus(status: Int)
    }

    /**
     * Receives the platform's sharing results and closes the request that startSharingWithTimeout
     * opened: it cancels the timeout and clears the in-progress flag before it tells the listener
     * anything.
     */
    inner class SharingStateCallback : OplusA2dpSharingStateCallback() {
        override fun onSharingStarted(
            status: Int,
            errCode: Int,
            sharingType: Int,
            primary: BluetoothDevice?,
            secondary: BluetoothDevice?
        ) {
            super.onSharingStarted(status, errCode, sharingType, primary, secondary)
            Logger2.forest.infoWithTag(
                TAG,
                "onSharingStarted sharingType: $sharingType, primary: $primary, secondary: $secondary, status: $status, errCode: $errCode"
            )
            
            // 取消超时任务
            cancelSharingTimeout()
            // The flag is read before it is cleared, so the listener can tell an answer to a
            // pending request (true) from a report that came with no pending request, or after the
            // 15-second timeout had already reported failure (false).
            val wasInProgress = isSharingInProgress
            isSharingInProgress = false
            
            // Only status 0 and status 1 reach the listener; any other status still cancels the
            // timeout and clears the flag, but no callback is made, so the request ends with no
            // result.
            when (status) {
                0 -> { // 共享成功
                    Logger2.forest.infoWithTag(
                        TAG,
                        "onSharingStarted -> onSharingSuccess, wasInProgress: $wasInProgress"
                    )
                    airpodsSharingStatusCallback?.onSharingSuccess(wasInProgress, secondary)
                }
                
                1 -> { // 共享失败
                    Logger2.forest.infoWithTag(
                        TAG,
                        "onSharingStarted -> onSharingFailure"
                    )
                    airpodsSharingStatusCallback?.onSharingFailure()
                }
            }
        }

        /**
         * Stop reports are only logged and change no state.
         */
        override fun onSharingStopped(
            status: Int,
            errCode: Int,
            sharingType: Int,
            primary: BluetoothDevice?,
            secondary: BluetoothDevice?
        ) {
            super.onSharingStopped(status, errCode, sharingType, primary, secondary)
            Logger2.forest.infoWithTag(
                TAG,
                "onSharingStopped sharingType: $sharingType, primary: $primary, secondary: $secondary, status: $status, errCode: $errCode"
            )
        }
    }

    /**
     * Set by setAirpodsSharingStatusListener and cleared by onDestroy; every sharing result,
     * whether it comes from the callback, the timeout or a delayed failure message, goes to
     * whichever listener is stored at that moment.
     */
    internal var airpodsSharingStatusCallback: AirpodsSharingStatusListener? = null
    /**
     * Stored and cleared by registerOplusBluetoothExtendFeatureCallback and
     * unRegisterOplusBluetoothExtendFeatureCallback; this class itself only holds the reference.
     */
    internal var airpodsStatusListener: OplusBluetoothExtendFeatureCallback? = null
    private var bluetoothAdapter: BluetoothAdapter? = null
    private var bluetoothManager: BluetoothManager? = null
    private var bluetoothStateListener: BluetoothStateListener? = null
    private var connectionStateListener: ConnectionStateListener? = null
    /**
     * Last state passed on by stateUpdate, compared there to drop repeats; setDevice resets it to
     * STATE_NONE so the first state of a newly chosen device is always reported.
     */
    private var currentState: String? = STATE_NONE
    /**
     * The single device every broadcast is checked against by address; it stays null until
     * setDevice succeeds, and many methods do nothing or return a default while it is null.
     */
    internal var device: BluetoothDevice? = null
    internal var deviceInfoListener: DeviceInfoListener? = null
    /**
     * Set to true when a device info fetch starts and to false when a fetch is cancelled.
     */
    internal var getDeviceInfoFlag: Boolean = false
    private var getDeviceInfoJob: Job? = null
    /**
     * Runs on the main looper; its only message is the bond timeout that startBound posts
     * PAIRED_TIMEOUT ms ahead, and it reports that timeout for the stored device, not for any
     * broadcast's device.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == HANDLER_START_BOND_TIMEOUT) {
                stateUpdate(STATE_START_BOND_TIMEOUT, device)
            }
        }
    }
    /**
     * Turns system Bluetooth broadcasts into stateUpdate calls for the stored device; it is
     * registered by registerBluetoothBroadCast and unregistered by onDestroy, and the whole body
     * is guarded only against NullPointerException.
     */
    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            try {
                val mDevice = intent?.getParcelableExtra(
                    BluetoothDevice.EXTRA_DEVICE,
                    BluetoothDevice::class.java
                )
                val action = intent?.action
                action?.let {
                    Logger2.forest.infoWithTag(TAG, " onReceive action->  $it ")
                }
                mDevice?.let {
                    Logger2.forest.infoWithTag(TAG, " device name -> ${BluetoothNameUtils.getName(it)?.let { name -> AddressMasker.maskName(name) } ?: "null"}")
                }
                // Adapter state changes carry no device, so they skip the device check
                if (action != BluetoothAdapter.ACTION_STATE_CHANGED && mDevice?.address != (device?.address)) {
                    Logger2.forest.infoWithTag(
                        TAG,
                        "not current device bluetooth device ${(mDevice?.address?.let { address -> AddressMasker.maskAddress(address) } ?: "")}" +
                                ", current device ${(device?.address?.let { address -> AddressMasker.maskAddress(address) } ?: "")}"
                    )
                    return
                }
                when (action) {
                    BluetoothAdapter.ACTION_STATE_CHANGED -> {
                        when (intent!!.getIntExtra(
                            BluetoothAdapter.EXTRA_STATE,
                            BluetoothAdapter.ERROR
                        )) {
                            BluetoothAdapter.STATE_OFF -> {
                                Logger2.forest.infoWithTag(TAG, "Bluetooth disabled")
                                bluetoothStateListener?.onBluetoothDisabled()
                            }

                            BluetoothAdapter.STATE_ON -> {
                                Logger2.forest.infoWithTag(TAG, "Bluetooth enabled")
                                // Turning Bluetooth back on registers the status callback with the
                                // observer again, just as init did.
                                AirpodsStatusObserver.getInstance()
                                    .addCallback(airpodsStatusCallback)
                                bluetoothStateListener?.onBluetoothEnabled()
                            }
                        }
                        return
                    }

                    // ACL link-up alone is not treated as connected; a connected state comes from
                    // the bond or profile events below.
                    BluetoothDevice.ACTION_ACL_CONNECTED -> return
                    BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                        stateUpdate(STATE_DISCONNECTED, mDevice)
                        return
                    }

                    BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                        val bondState = intent!!.getIntExtra(
                            BluetoothDevice.EXTRA_BOND_STATE,
                            BluetoothDevice.ERROR
                        )
                        Logger2.forest.infoWithTag(TAG, " bondState -> $bondState")
                        // BOND_BONDING maps to STATE_BONDING, and BOND_BONDED goes straight to
                        // STATE_CONNECTED, which removes the bond timeout and starts the device
                        // info request.
                        when (bondState) {
                            BluetoothDevice.BOND_NONE -> {
                                // BOND_NONE reports the timeout at once, using the stored device
                                // rather than the broadcast's.
                                handler.removeMessages(HANDLER_START_BOND_TIMEOUT)
                                stateUpdate(STATE_START_BOND_TIMEOUT, device)
                            }

                            BluetoothDevice.BOND_BONDING -> stateUpdate(STATE_BONDING, mDevice)
                            BluetoothDevice.BOND_BONDED -> stateUpdate(STATE_CONNECTED, mDevice)
                        }
                        return
                    }

                    // Only STATE_DISCONNECTED and STATE_CONNECTED change state here; the
                    // connecting and disconnecting states and the previous state are only logged.
                    BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED -> {
                        val connectState = intent!!.getIntExtra(
                            BluetoothAdapter.EXTRA_CONNECTION_STATE,
                            -1
                        )
                        val prevState = intent.getIntExtra(
                            BluetoothAdapter.EXTRA_PREVIOUS_CONNECTION_STATE,
                            -1
                        )
                        when (connectState) {
                            BluetoothAdapter.STATE_DISCONNECTED -> {
                                Logger2.forest.infoWithTag(TAG, " deviced disconnected !")
                                stateUpdate(STATE_DISCONNECTED, mDevice)
                            }

                            BluetoothAdapter.STATE_CONNECTING -> Logger2.forest.infoWithTag(
                                TAG,
                                " deviced connecting !"
                            )

                            BluetoothAdapter.STATE_CONNECTED -> {
                                Logger2.forest.infoWithTag(TAG, " device connect success !")
                                stateUpdate(STATE_CONNECTED, mDevice)
                            }

                            BluetoothAdapter.STATE_DISCONNECTING -> Logger2.forest.infoWithTag(
                                TAG,
                                " deviced disconnecting !"
                            )
                        }
                        Logger2.forest.infoWithTag(
                            TAG,
                            "EXTRA_CONNECTION_STATE $connectState , prevState $prevState "
                        )
                        return
                    }

                    BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED, BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED -> {
                        val state = intent!!.getIntExtra(BluetoothProfile.EXTRA_STATE, -1)
                        intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1)
                        Logger2.forest.infoWithTag(TAG, "a2dp or hfp connect state $state")
                        when (state) {
                            BluetoothProfile.STATE_DISCONNECTED -> {
                                Logger2.forest.infoWithTag(TAG, "a2dp or hfp deviced disconnected !")
                                stateUpdate(STATE_DISCONNECTED, mDevice)
                            }

                            // The connected check and the bonded check both use the stored device,
                            // while the state is reported with the broadcast's device; the address
                            // filter above makes both the same device.
                            BluetoothProfile.STATE_CONNECTED -> if (com.oplus.wrapper.bluetooth.BluetoothDevice(
                                    device
                                ).isConnected
                            ) {
                                if (isBondedDevice(device?.address)) {
                                    Logger2.forest.infoWithTag(
                                        TAG,
                                        "a2dp or hfp device connect success !"
                                    )
                                    stateUpdate(STATE_CONNECTED, mDevice)
                                }
                            }
                        }
                    }
                }
            } catch (e: NullPointerException) {
                Logger2.forest.logWithDefaults(TAG, "BluetoothReceiver NullPointerException $e")
            }
        }
    }
    private var sharingTimeoutJob: Job? = null
    /**
     * SupervisorJob keeps one failed child, such as a fetch or a timeout, from cancelling the
     * scope's other jobs; once onDestroy cancels the scope, later launches never run.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    
    @Volatile
    private var isSharingInProgress: Boolean = false

    /**
     * Each observer event is handed to a coroutine on the scope, so the handlers run on
     * Dispatchers.Default rather than on the observer's calling thread, and events may be handled
     * concurrently.
     */
    private val airpodsStatusCallback = object : AirpodsStatusObserver.StatusCallback {
        override fun onBatteryLevelChanged(device: BluetoothDevice?, levels: IntArray?) {
            scope.launch {
                this@AirpodsBluetoothManager.handleBatteryLevelChanged(device, levels)
            }
        }

        override fun onNoiseModeChanged(device: BluetoothDevice?, noiseMode: Int) {
            scope.launch {
                this@AirpodsBluetoothManager.handleNoiseModeChanged(device, noiseMode)
            }
        }

        override fun onWearStatusChanged(device: BluetoothDevice?, leftWear: Int, rightWear: Int) {
            scope.launch {
                this@AirpodsBluetoothManager.handleWearStatusChanged(device, leftWear, rightWear)
            }
        }
    }

    /**
     * Safe to call whether or not a timeout is armed; the job reference is always cleared, so a
     * later call never cancels a timeout that has already finished.
     */
    private fun cancelSharingTimeout() {
        sharingTimeoutJob?.let { job ->
            if (job.isActive) {
                Logger2.forest.debugWithTag(TAG, "cancelSharingTimeout: cancelling timeout job")
                job.cancel()
            }
        }
        sharingTimeoutJob = null
    }

    /**
     * A single shared Runnable, so sendSharingFailureMsg can remove a pending copy before posting
     * a new one.
     */
    private val sharingFailureRunnable = Runnable {
        airpodsSharingStatusCallback?.onSharingFailure()
    }

    /**
     * Created on first use, which is the registration in init; onDestroy then unregisters the same
     * instance.
     */
    private val sharingStateCallback by lazy { SharingStateCallback() }

    companion object {
        private const val TAG = "AirpodsBluetoothManager"
        /**
         * Upper bound in ms on one device info fetch before withTimeout cancels it.
         */
        private const val GETBATTERY_TIMEOUT = 3000L
        private const val HANDLER_START_BOND_TIMEOUT = 1
        /**
         * Delay in ms after startBound before STATE_START_BOND_TIMEOUT is reported, unless
         * STATE_CONNECTED or BOND_NONE removes the message first.
         */
        private const val PAIRED_TIMEOUT = 20000L
        /**
         * Time in ms that startSharingWithTimeout waits for onSharingStarted before it reports
         * failure itself.
         */
        private const val SHARING_TIMEOUT_MS = 15000L
        const val STATE_BONDED = "STATE_BONDED"
        const val STATE_BONDING = "STATE_BONDING"
        const val STATE_BOND_NONE = "STATE_BOND_NONE"
        const val STATE_CONNECTED = "STATE_CONNECTED"
        const val STATE_DISCONNECTED = "STATE_DISCONNECTED"
        const val STATE_NONE = "STATE_NONE"
        const val STATE_START_BOND = "STATE_START_BOND"
        const val STATE_START_BOND_TIMEOUT = "STATE_START_BOND_TIMEOUT"
    }

    /**
     * Both registrations are attempted separately: observer registration runs on
     * Dispatchers.Default and only logs failures, and a missing sharing manager class is logged
     * without stopping construction, so the object is always built.
     */
    init {
        bluetoothManager =
            BaseApplication.context.getSystemService("bluetooth") as BluetoothManager
        bluetoothAdapter = bluetoothManager?.adapter
        // If Bluetooth is off at this point, the STATE_ON broadcast registers the callback again
        // later.
        scope.launch(Dispatchers.Default) {
            try {
                AirpodsStatusObserver.getInstance().addCallback(airpodsStatusCallback)
            } catch (e: IllegalStateException) {
                Logger2.forest.logWithDefaults(TAG, "Failed to register airpods callback: ${e.message}")
            } catch (e: RuntimeException) {
                Logger2.forest.logWithDefaults(TAG, "Failed to register airpods callback: ${e.message}")
            }
        }
        
        try {
            val registerResult = OplusA2dpSharingManager.getOplusA2dpSharingManager()
                .registerStateCallback(null, sharingStateCallback)
            Logger2.forest.infoWithTag(TAG, "registerSharing: $registerResult")
        } catch (e: NoClassDefFoundError) {
            Logger2.forest.errorWithTag(TAG, "isSupportAudioSharing: OplusA2dpSharingManager not found", e)
        } catch (e: ClassNotFoundException) {
            Logger2.forest.errorWithTag(TAG, "isSupportAudioSharing: SharingStateCallback class not found", e)
        }
    }

    /**
     * Returns null only when the device has no Bluetooth adapter; the adapter's getRemoteDevice
     * rejects an address that is not a valid Bluetooth address with IllegalArgumentException,
     * which is not caught here.
     */
    fun createBluetoothDeviceFromDeviceInfo(deviceInfo: DeviceInfo): BluetoothDevice? =
        bluetoothAdapter?.getRemoteDevice(deviceInfo.address)

    fun createBluetoothDeviceFromDeviceInfo(address: String): BluetoothDevice? =
        bluetoothAdapter?.getRemoteDevice(address)

    /**
     * Clears the flag before cancelling, so the fetch can see that it was cancelled.
     */
    private fun cancelGetDeviceInfo() {
        Logger2.forest.infoWithTag(TAG, " cancelGetBattery ")
        getDeviceInfoFlag = false
        getDeviceInfoJob?.cancel()
    }

    /**
     * Returns true only when the address appears in the adapter's bonded set; a null address,
     * missing BLUETOOTH_CONNECT permission, no adapter or a SecurityException all give false.
     */
    private fun isBondedDevice(address: String?): Boolean {
        if (address != null) {
            if (!BluetoothNameUtils.hasConnectPermission()) {
                Logger2.forest.warnWithDefaults(TAG, "BLUETOOTH_CONNECT permission not granted")
                return false
            }
            bluetoothAdapter?.let { adapter ->
                try {
                    for (bluetoothDevice in adapter.bondedDevices) {
                        if (address == bluetoothDevice.address) {
                            Logger2.forest.infoWithTag(TAG, "is already bonded device ${AddressMasker.maskAddress(address)}")
                            return true
                        }
                    }
                } catch (e: SecurityException) {
                    Logger2.forest.errorWithTag(TAG, "Bluetooth permission denied", e)
                    return false
                }
            }
            return false
        }
        return false
    }

    /**
     * Reports failure one second later on the main thread; calling it again within that second
     * replaces the pending message, so bursts of failures produce a single onSharingFailure.
     */
    private fun sendSharingFailureMsg() {
        handler.removeCallbacks(sharingFailureRunnable)
        handler.postDelayed(sharingFailureRunnable, 1000L)
    }

    /**
     * Restarts rather than stacks: any running fetch is cancelled first, so at most one fetch job
     * exists and the newest request wins.
     */
    private fun startGetDeviceInfo() {
        getDeviceInfoJob?.let {
            getDeviceInfoFlag = false
            it.cancel()
            Logger2.forest.infoWithTag(TAG, " cancel pre getbattery job ")
        }
        getDeviceInfoFlag = true
        Logger2.forest.infoWithTag(TAG, " ready to get battery info ! ")
        getDeviceInfoJob = scope.launch {
            try {
                // fetchDeviceInfo gets at most GETBATTERY_TIMEOUT ms; TimeoutCancellationException
                // is a subclass of CancellationException, so the first catch takes timeouts and
                // the second catch takes cancellation by a restart or by onDestroy.
                withTimeout(GETBATTERY_TIMEOUT) {
                    fetchDeviceInfo(this@AirpodsBluetoothManager)
                }
            } catch (e: TimeoutCancellationException) {
                Logger2.forest.logWithDefaults(TAG, " TimeoutCancellationException ")
            } catch (e: CancellationException) {
                Logger2.forest.logWithDefaults(TAG, " CancellationException ")
            }
        }
    }
    
    /**
     * Serializes stateUpdate calls from the main thread (broadcasts and handler) and from profile
     * proxy callbacks, so the compare-and-set on currentState cannot interleave.
     */
    private val stateLock = Any()
    
    /**
     * Example: when HFP and A2DP both broadcast connected, the first call sets STATE_CONNECTED,
     * notifies the listener, removes the bond timeout and starts a fetch, and the second only
     * logs. The listener runs while the lock is held, so a listener must not block on another
     * thread that also calls stateUpdate.
     */
    private fun stateUpdate(state: String, bluetoothDevice: BluetoothDevice?) {
        synchronized(stateLock) {
            bluetoothDevice ?: return
            if (currentState == state) {
                Logger2.forest.infoWithTag(
                    TAG,
                    "currentstate already is $currentState , do not change again !"
                )
                return
            }
            currentState = state
            connectionStateListener?.stateCallback(state, bluetoothDevice)
            Logger2.forest.infoWithTag(TAG, "bondstate now $currentState")
            if (currentState == STATE_CONNECTED || currentState == STATE_BONDED) {
                handler.removeMessages(HANDLER_START_BOND_TIMEOUT)
                startGetDeviceInfo()
            }
        }
    }

    /**
     * Does nothing when no device is set; the resulting disconnect arrives later as a broadcast
     * through mReceiver.
     */
    fun disconnectAirpods() {
        Logger2.forest.warnWithDefaults(TAG, "disconnectAirpods ！ ")
        device?.let {
            com.oplus.wrapper.bluetooth.BluetoothDevice(it).disconnect()
        }
    }

    fun getAirpodsName(): String? {
        return device?.let { BluetoothNameUtils.getName(it) }
    }

    fun getBluetoothDevice(): BluetoothDevice? {
        return device
    }

    fun getConnectState(): String? {
        return currentState
    }

    /**
     * Returns the platform's extend feature status for feature 4 of the stored device, or -1 when
     * no device is set.
     */
    fun getCurrentNoise(): Int {
        device?.let {
            val currentState = OplusBluetoothDevice(it).getExtendFeatureStatus(4)
            Logger2.forest.infoWithTag(TAG, " current feature $currentState")
            return currentState
        } ?: return -1
    }

    /**
     * getProfileProxy answers asynchronously through the service listener, so this returns before
     * lis is called, and lis is never called if there is no adapter or the request throws.
     */
    fun isA2dpConnected(lis: A2dpOrHfpConnectDeviceCallback) {
        try {
            bluetoothAdapter?.getProfileProxy(
                BaseApplication.context,
                A2dpServiceListener(lis),
                BluetoothProfile.A2DP
            )
        } catch (e: SecurityException) {
            Logger2.forest.errorWithTag(TAG, "Bluetooth permission exception", e)
        } catch (e: IllegalStateException) {
            Logger2.forest.errorWithTag(TAG, "Bluetooth state exception", e)
        }
    }
    
    /**
     * Returns false when either the manager or the adapter is missing, so callers can treat "no
     * Bluetooth" and "Bluetooth off" the same way.
     */
    fun isBluetoothEnabled(): Boolean {
        bluetoothManager ?: run {
            Logger2.forest.warnWithDefaults(TAG, "isBluetoothEnabled: bluetoothManager is null")
            return false
        }
        bluetoothAdapter ?: run {
            Logger2.forest.warnWithDefaults(TAG, "isBluetoothEnabled: bluetoothAdapter is null")
            return false
        }
        val isEnabled = bluetoothAdapter?.isEnabled ?: false
        Logger2.forest.debugWithTag(TAG, "isBluetoothEnabled: $isEnabled")
        return isEnabled
    }
    
    /**
     * A null adapter from the system BluetoothManager means the device has no Bluetooth hardware.
     */
    fun isBluetoothSupported(): Boolean {
        bluetoothManager ?: run {
            Logger2.forest.warnWithDefaults(TAG, "isBluetoothSupported: bluetoothManager is null")
            return false
        }
        val isSupported = bluetoothManager?.adapter != null
        Logger2.forest.debugWithTag(TAG, "isBluetoothSupported: $isSupported")
        return isSupported
    }

    /**
     * Checks the stored device live through the platform wrapper rather than reading currentState,
     * so the result can differ from getConnectState.
     */
    fun isConnected(): Boolean {
        device ?: run {
            Logger2.forest.warnWithDefaults(TAG, "isConnected: device is null")
            return false
        }
        if (!isBluetoothEnabled()) return false
        
        return com.oplus.wrapper.bluetooth.BluetoothDevice(device).isConnected
    }

    /**
     * Works like isA2dpConnected but for the headset profile, and it catches every Exception
     * rather than only permission and state errors.
     */
    fun isHfpConnected(lis: A2dpOrHfpConnectDeviceCallback) {
        try {
            bluetoothAdapter?.getProfileProxy(
                BaseApplication.context,
                HfpServiceListener(lis),
                BluetoothProfile.HEADSET
            )
        } catch (e: Exception) {
            Logger2.forest.errorWithTag(TAG, "exception", e)
        }
    }

    /**
     * Both BLUETOOTH_CONNECT and BLUETOOTH_SCAN must be granted; setDevice refuses to change the
     * device without them.
     */
    fun isPermisstionEnable(): Boolean {
        if (!PermissionUtils.hasBluetoothConnectPermission()) {
            Logger2.forest.warnWithDefaults(TAG, " missing BLUETOOTH_CONNECT permission ")
            return false
        }
        if (!PermissionUtils.hasBluetoothScanPermission()) {
            Logger2.forest.warnWithDefaults(TAG, " missing BLUETOOTH_SCAN permission ")
            return false
        }
        return true
    }

    /**
     * Each step is guarded on its own, so a receiver that was never registered does not stop the
     * sharing unregistration. The handler is cleared before the scope is cancelled, which drops
     * both a pending bond timeout and a pending delayed sharing failure.
     */
    fun onDestroy() {
        Logger2.forest.logWithDefaults(TAG, " onDestroy ")
        AirpodsStatusObserver.getInstance().removeCallback(airpodsStatusCallback)
        try {
            val context = BaseApplication.context
            context.unregisterReceiver(mReceiver)
            Logger2.forest.debugWithTag(TAG, "Receiver unregistered successfully")
        } catch (e: IllegalArgumentException) {
            Logger2.forest.warnWithDefaults(TAG, "Receiver not registered or already unregistered: ${e.message}")
        }
        try {
            val unregisterResult = OplusA2dpSharingManager.getOplusA2dpSharingManager()
                .unregisterStateCallback(sharingStateCallback)
            // The sharing listener is cleared only if unregistration does not throw.
            airpodsSharingStatusCallback = null
            Logger2.forest.infoWithTag(TAG, "unregisterSharing: $unregisterResult")
        } catch (e: IllegalArgumentException) {
            Logger2.forest.warnWithDefaults(TAG, "Receiver not registered or already unregistered: ${e.message}")
        } catch (e: NoClassDefFoundError) {
            Logger2.forest.errorWithTag(TAG, "isSupportAudioSharing: OplusA2dpSharingManager not found", e)
        } catch (e: Exception) {
            Logger2.forest.logWithDefaults(TAG, "Unexpected error unregistering receiver: ${e.message}")
        }
        cancelGetDeviceInfo()
        handler.removeCallbacksAndMessages(null)
        scope.cancel()
    }

    /**
     * Until this runs, no broadcast reaches stateUpdate, and connected states come only from
     * setDevice's profile checks or from startBound.
     */
    fun registerBluetoothBroadCast() {
        Logger2.forest.infoWithTag(TAG, " registeBluetoothBroadCast ")
        val filter = IntentFilter().apply {
            addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
            addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
        }
        BaseApplication.context.registerReceiver(mReceiver, filter)
    }

    fun registerOplusBluetoothExtendFeatureCallback(callback: OplusBluetoothExtendFeatureCallback) {
        airpodsStatusListener = callback
    }

    fun setAirpodsSharingStatusListener(airpodsSharingStatusCallback: AirpodsSharingStatusListener?) {
        this.airpodsSharingStatusCallback = airpodsSharingStatusCallback
    }

    fun setBluetoothStateListener(bluetoothStateListener: BluetoothStateListener?) {
        this.bluetoothStateListener = bluetoothStateListener
    }

    fun setConnectionStateListener(connectionStateListener: ConnectionStateListener?) {
        this.connectionStateListener = connectionStateListener
    }

    /**
     * A null device or missing permissions leave the previous device and state unchanged. With
     * detectIfConnected, connection is read from both HFP and A2DP proxies only for a device that
     * is connected and bonded right now.
     */
    fun setDevice(airpods: BluetoothDevice?, detectIfConnected: Boolean) {
        if (airpods == null) {
          Logger2.forest.logWithDefaults(TAG, "setDevice device is null")
            return
        }
        if (isPermisstionEnable()) {
            device = airpods
            currentState = STATE_NONE
            if (detectIfConnected) {
                val wrapBluetoothDevice = com.oplus.wrapper.bluetooth.BluetoothDevice(device)
                if (device != null && wrapBluetoothDevice.isConnected) {
                    val bondedDevice = isBondedDevice(device?.address)
                    if (bondedDevice) {
                        isHfpConnected(object : A2dpOrHfpConnectDeviceCallback {
                            // Every match also calls startGetDeviceInfo directly, so a match
                            // restarts the fetch even when stateUpdate ignored a repeated
                            // STATE_CONNECTED; with both profiles connected, the fetch restarts
                            // once for each answer.
                            override fun deviceConnectedCallback(connectDevice: List<BluetoothDevice>) {
                                for (connectDeviceItems in connectDevice) {
                                    if (connectDeviceItems?.address == device?.address) {
                                        Logger2.forest.infoWithTag(TAG, "current device already connected ! hfp connected  ")
                                        stateUpdate(STATE_CONNECTED, device)
                                        startGetDeviceInfo()
                                    }
                                }
                            }
                        })
                        isA2dpConnected(object : A2dpOrHfpConnectDeviceCallback {
                            override fun deviceConnectedCallback(connectDevice: List<BluetoothDevice>) {
                                for (connectDeviceItems in connectDevice) {
                                    if (connectDeviceItems?.address == device?.address) {
                                        Logger2.forest.infoWithTag(TAG, "current device already connected ! a2dp connected ")
                                        stateUpdate(STATE_CONNECTED, device)
                                        startGetDeviceInfo()
                                    }
                                }
                            }
                        })
                    }
                }
            }
        } else {
            Logger2.forest.logWithDefaults(TAG, " setDevice permission not grant !")
        }
    }

    fun setDeviceInfoListener(deviceInfoListener: DeviceInfoListener?) {
        this.deviceInfoListener = deviceInfoListener
    }

    /**
     * Returns false when no device is set; otherwise returns the platform call's result.
     */
    fun setExtendFeatureStatus(featureType: Int, featureStatus: Int): Boolean {
        device?.let {
            val result = OplusBluetoothDevice(it).setExtendFeatureStatus(featureType, featureStatus)
            Logger2.forest.infoWithTag(
                TAG,
                "set featureType $featureType , value $featureStatus reslut $result"
            )
            return result
        }
        return false
    }

    /**
     * The bond timeout is posted before the permission check, so when permission is missing the
     * method returns early and STATE_START_BOND_TIMEOUT is still reported after PAIRED_TIMEOUT ms.
     */
    fun startBound() {
        device?.let { deviceInfo ->
            val wrapBluetoothDevice = com.oplus.wrapper.bluetooth.BluetoothDevice(device)
            device?.let { bluetoothDevice ->
                handler.sendEmptyMessageDelayed(
                    HANDLER_START_BOND_TIMEOUT,
                    PAIRED_TIMEOUT
                )
                try {
                    if (!BluetoothNameUtils.hasConnectPermission()) {
                        Logger2.forest.warnWithDefaults(TAG, "BLUETOOTH_CONNECT permission not granted")
                        return
                    }
                    // An already bonded device is connected directly, and a device that is bonding
                    // is left alone; each branch reports STATE_START_BOND, and completion comes
                    // later through the bond or connection broadcasts.
                    if (bluetoothDevice.bondState == BluetoothDevice.BOND_BONDED) {
                        Logger2.forest.warnWithDefaults(TAG, "current device already bonded ${bluetoothDevice.bondState} just start connect")
                        wrapBluetoothDevice.connect()
                        stateUpdate(STATE_START_BOND, bluetoothDevice)
                    } else if (bluetoothDevice.bondState == BluetoothDevice.BOND_BONDING) {
                        Logger2.forest.warnWithDefaults(TAG, "current device is bonding  ${bluetoothDevice.bondState} ")
                        stateUpdate(STATE_START_BOND, bluetoothDevice)
                    } else {
                        // The state is reported before createBond, so listeners see
                        // STATE_START_BOND before any STATE_BONDING broadcast caused by this
                        // request.
                        stateUpdate(STATE_START_BOND, bluetoothDevice)
                        Logger2.forest.infoWithTag(TAG, "bluetooth start bond ")
                        bluetoothDevice.createBond()
                        Logger2.forest.infoWithTag(TAG, "bluetooth end bond ")
                    }
                } catch (e: SecurityException) {
                    Logger2.forest.errorWithTag(TAG, "Bluetooth permission denied", e)
                }
            }
        }
    }

    /**
     * Example: started at 0 ms, an onSharingStarted with status 0 at 4000 ms cancels the timeout
     * and calls onSharingSuccess(true, secondary); with no answer by 15000 ms, the timeout clears
     * the flag and calls onSharingFailure on the main thread.
     */
    fun startSharingWithTimeout(device: BluetoothDevice?) {
        Logger2.forest.infoWithTag(TAG, "startSharingWithTimeout device: ${device?.address}")
        
        // Failures found before the timeout is armed go through sendSharingFailureMsg, so the
        // listener hears about them one second later on the main thread rather than during this
        // call.
        if (device == null) {
            Logger2.forest.logWithDefaults(TAG, "startSharingWithTimeout: device is null")
            sendSharingFailureMsg()
            return
        }

        // 取消之前的超时任务（如果有）
        cancelSharingTimeout()
        
        // 标记共享正在进行
        isSharingInProgress = true
        
        try {
            // 启动共享
            val startResult = OplusA2dpSharingManager.getOplusA2dpSharingManager()
                .startSharing(device, 2)
            Logger2.forest.infoWithTag(TAG, "startSharing result: $startResult")
            
            if (!startResult) {
                Logger2.forest.logWithDefaults(TAG, "startSharingWithTimeout: startSharing returned false")
                isSharingInProgress = false
                sendSharingFailureMsg()
                return
            }
            
            // 启动超时任务
            sharingTimeoutJob = scope.launch {
                try {
                    delay(SHARING_TIMEOUT_MS)
                    
                    // 检查是否仍在进行共享（没有收到回调）
                    if (isSharingInProgress) {
                        Logger2.forest.warnWithDefaults(
                            TAG,
                            "Sharing timeout after ${SHARING_TIMEOUT_MS}ms, notify failure"
                        )
                        isSharingInProgress = false
                        
                        // 在主线程通知失败
                        withContext(Dispatchers.Main) {
                            airpodsSharingStatusCallback?.onSharingFailure()
                        }
                    }
                } catch (e: CancellationException) {
                    Logger2.forest.debugWithTag(TAG, "Sharing timeout job cancelled")
                } catch (e: Exception) {
                    Logger2.forest.logWithDefaults(
                        TAG,
                        "Sharing timeout job error: ${e.message}"
                    )
                }
            }
        } catch (e: SecurityException) {
            Logger2.forest.errorWithTag(TAG, "startSharingWithTimeout: permission not grant!", e)
            // Every error path undoes the setup in the same order, cancelling the timeout and
            // clearing the flag, so a later onSharingStarted reports wasInProgress as false.
            cancelSharingTimeout()
            isSharingInProgress = false
            sendSharingFailureMsg()
        } catch (e: NoClassDefFoundError) {
            Logger2.forest.errorWithTag(TAG, "isSupportAudioSharing: OplusA2dpSharingManager not found", e)
            cancelSharingTimeout()
            isSharingInProgress = false
            sendSharingFailureMsg()
        } catch (e: Exception) {
            Logger2.forest.errorWithTag(TAG, "startSharingWithTimeout error: ${e.message}", e)
            cancelSharingTimeout()
            isSharingInProgress = false
            sendSharingFailureMsg()
        }
    }

    /**
     * Only drops the stored reference; the status observer callback stays registered until
     * onDestroy.
     */
    fun unRegisterOplusBluetoothExtendFeatureCallback() {
        airpodsStatusListener = null
    }
}
