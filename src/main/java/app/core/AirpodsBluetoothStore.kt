package app.core

import android.app.Activity
import android.bluetooth.BluetoothDevice
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.heytap.mydevices.core.bluetooth.AirpodsBluetoothManager
import com.oplus.bluetooth.OplusBluetoothExtendFeatureCallback

/**
 * The AirPods settings screen's view of one pair of AirPods: their connection, noise mode and
 * features through [AirpodsBluetoothManager], and the wear state that decides whether noise
 * cancellation can be chosen.
 */
class AirpodsBluetoothStore(private val bluetoothManager: AirpodsBluetoothManager) : ViewModel() {

    private val connectionState = MutableLiveData<String?>()

    @Volatile
    private var wearSwitchState = 1

    @Volatile
    private var leftWearStatus = 0

    @Volatile
    private var rightWearStatus = 0

    @Volatile
    private var monauralSwitchSupport = 0

    @Volatile
    private var wearDetectionSupported = false

    init {
        bluetoothManager.registerBluetoothBroadCast()
    }

    override fun onCleared() {
        super.onCleared()
        bluetoothManager.onDestroy()
    }

    /** The device of [address]; null when the phone has no Bluetooth adapter. */
    fun getRemoteDevice(address: String): BluetoothDevice? = bluetoothManager.createBluetoothDeviceFromDeviceInfo(address)

    /** Takes [device] as the AirPods of [activity] and, if they are connected, starts reading their state. */
    fun setAirpodsDevice(device: BluetoothDevice, activity: Activity) {
        Logger2.logger.infoWithTag(TAG, "setAirpodsDevice for ${activity.javaClass.simpleName}")
        bluetoothManager.setDevice(device, true)
    }

    /** Reads the state of [device] again when [activity] comes back; nothing without a device. */
    fun resume(device: BluetoothDevice?, activity: Activity) {
        device ?: return
        Logger2.logger.infoWithTag(TAG, "resume for ${activity.javaClass.simpleName}")
        bluetoothManager.setDevice(device, true)
    }

    fun connectedDevice(): BluetoothDevice? = bluetoothManager.getBluetoothDevice()

    /** One of AirpodsBluetoothManager's STATE_ values, or null before any. */
    fun connectionState(): String? = bluetoothManager.getConnectState()

    fun connect() = bluetoothManager.startBound()

    fun disconnect() = bluetoothManager.disconnectAirpods()

    fun noiseMode(): Int = bluetoothManager.getCurrentNoise()

    /** Sends feature [featureId] (4 noise mode, 16 conversation awareness, 32 auto ear detection); true when the AirPods took it. */
    fun setFeatureValue(featureId: Int, value: Int): Boolean = bluetoothManager.setExtendFeatureStatus(featureId, value)

    /** 1 when automatic ear detection is on. */
    fun setWearSwitchState(state: Int) {
        wearSwitchState = state
    }

    /** 1 for each bud that is in an ear. */
    fun setWearStatus(left: Int, right: Int) {
        leftWearStatus = left
        rightWearStatus = right
    }

    /** 1 when the AirPods allow noise control with a single bud. */
    fun setMonauralSwitchSupport(support: Int) {
        monauralSwitchSupport = support
    }

    fun setWearDetectionSupported(supported: Boolean) {
        wearDetectionSupported = supported
    }

    /**
     * Noise cancellation needs both buds in the ears, unless the AirPods allow it with one bud or
     * the wear state is unknown (no ear detection, or the user turned it off).
     */
    fun isNoiseCancellationAvailable(): Boolean {
        if (!wearDetectionSupported || wearSwitchState != 1 || monauralSwitchSupport == 1) {
            return true
        }
        return leftWearStatus == 1 && rightWearStatus == 1
    }

    fun isBluetoothEnabled(): Boolean = bluetoothManager.isBluetoothEnabled()

    fun isPermissionGranted(): Boolean = bluetoothManager.isPermisstionEnable()

    fun setDeviceInfoListener(listener: AirpodsBluetoothManager.DeviceInfoListener?) {
        bluetoothManager.setDeviceInfoListener(listener)
    }

    /** [listener] hears each connection state, which [stateLiveData] also holds. */
    fun setConnectionStateListener(listener: AirpodsBluetoothManager.ConnectionStateListener?) {
        bluetoothManager.setConnectionStateListener(object : AirpodsBluetoothManager.ConnectionStateListener {
            override fun stateCallback(state: String, bluetoothDevice: BluetoothDevice?) {
                connectionState.postValue(state)
                listener?.stateCallback(state, bluetoothDevice)
            }
        })
    }

    fun setOplusFeatureCallback(callback: OplusBluetoothExtendFeatureCallback) {
        bluetoothManager.registerOplusBluetoothExtendFeatureCallback(callback)
    }

    fun stateLiveData(): LiveData<String?> = connectionState

    /** Stops the battery, noise and wear callbacks; the device and its connection stay. */
    fun release() {
        bluetoothManager.unRegisterOplusBluetoothExtendFeatureCallback()
    }

    companion object {
        private const val TAG = "AirpodsBluetoothStore"
    }
}
