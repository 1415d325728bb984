/*
 * Holds up to three device sources (a pair DeviceInfo, a DeviceInfo, and a back-link
 * BluetoothDevice with its model string) and answers address, name, model and state queries from
 * whichever are set, in a fixed priority per query. Connection work and listeners are forwarded to
 * the injected AirpodsBluetoothManager, whose broadcast is registered on creation and torn down
 * through onDestroy when the view model is cleared. Battery reading needs setBackLinkDevice first,
 * then runs as one coroutine in viewModelScope that polls the device and hands the result to a
 * listener on the main dispatcher.
 */
package com.heytap.mydevices.core.ui.viewmodel

import androidx.core.content.ContextCompat
import app.core.AppLogger
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.heytap.mydevices.core.bluetooth.AirpodsUtilsHolder
import kotlinx.coroutines.Dispatchers
import android.bluetooth.BluetoothDevice
import android.bluetooth.OplusBluetoothDevice
import android.content.Context
import com.heytap.mydevices.core.bluetooth.AirpodsBluetoothManager
import com.heytap.mydevices.core.device.airpods.DeviceInfo
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class AirpodsDiscoveryViewModel(private val bluetoothManager: AirpodsBluetoothManager) : ViewModel() {

    companion object {
        private const val TAG = "AirpodsDiscoveryViewModel"
    }

    // 设备信息
    private var deviceInfo: DeviceInfo? = null
    /**
     * Pair-side info; when set, it wins over deviceInfo for address, model and name lookups.
     */
    private var pairDeviceInfo: DeviceInfo? = null
    /**
     * Set together with backLinkModel, and only by setBackLinkDevice; battery polling needs it
     * non-null.
     */
    private var bluetoothDevice: BluetoothDevice? = null
    private var backLinkModel : String? = null
    // 协程
    private var batteryJob: Job? = null

    /**
     * While true, the polling loop keeps retrying until a status appears; the cancel paths clear
     * it so a running loop stops retrying.
     */
    private var batteryPolling: Boolean = false

    private var batteryListener: BatteryInfoListener? = null


    /**
     * The broadcast registered here is paired with bluetoothManager.onDestroy in release.
     */
    init {
        AppLogger.info(TAG, "ViewModel initialized")
        bluetoothManager.registerBluetoothBroadCast()
    }

    /**
     * 释放资源
     */
    override fun onCleared() {
        super.onCleared()
        AppLogger.info(TAG, "ViewModel cleared")
        release()
    }

    /**
     * The flag is cleared as well as the job cancelled, so a loop past its last suspension point
     * still breaks on its next check.
     */
    fun cancelGetBattery() {
        AppLogger.debug(TAG, " cancelGetBattery ")
        batteryPolling = false
        batteryJob?.cancel()
    }
    /**
     * 设置设备信息
     */
    fun setDeviceInfo(deviceInfo: DeviceInfo) {
        this.deviceInfo = deviceInfo
    }

    /**
     * 设置pair device信息
     */
    fun setPairDeviceInfo(deviceInfo: DeviceInfo) {
        // The parameter is non-null, so the check reduces to whether setDeviceInfo ran earlier; if
        // it did not, the caller must start the connection with connectPairDevice.
        this.pairDeviceInfo = deviceInfo

        // 如果设备信息和pair设备信息都已设置，开始连接
        if (this.deviceInfo != null && deviceInfo != null) {
                AppLogger.info(TAG, "already get pair device start connection ")
            connectPairDevice()
        }
    }


    /**
     * 连接配对设备
     */
    fun connectPairDevice() {
        // Does nothing when no pair info is set; any exception from device creation or bonding is
        // logged and not rethrown. setDevice runs before startBound so bonding targets the new
        // device.
        pairDeviceInfo?.let { deviceInfo ->
            try {
                // 从DeviceInfo创建BluetoothDevice
                val bluetoothDevice = bluetoothManager.createBluetoothDeviceFromDeviceInfo(deviceInfo)
                if (bluetoothDevice != null) {
                    // 开始连接
                    bluetoothManager.setDevice(bluetoothDevice, true)
                    bluetoothManager.startBound()
                    AppLogger.info(TAG, "Started connection with device: ${deviceInfo.address}")
                } else {
                    AppLogger.error(TAG, "Failed to create BluetoothDevice for address: ${deviceInfo.address}")
                }
            } catch (e: Exception) {
                AppLogger.error(TAG, "Failed to create BluetoothDevice from DeviceInfo: ${e.message}")
            }
        }
    }

    /**
     * 添加连接状态监听器
     */
    fun addConnectionListener(listener: AirpodsBluetoothManager.BluetoothStateListener?) {
        bluetoothManager.setBluetoothStateListener(listener)
    }

    /**
     * 添加状态监听器
     */
    fun addStateListener(listener: AirpodsBluetoothManager.ConnectionStateListener?) {
        bluetoothManager.setConnectionStateListener(listener)
    }

    /**
     * 添加设备监听器
     */
    fun addDeviceListener(listener: AirpodsBluetoothManager.DeviceInfoListener) {
        bluetoothManager.setDeviceInfoListener(listener)
    }



    /**
     * 释放所有资源
     */
    fun release() {
        // Runs from onCleared as well; it tears down the manager and then stops any battery
        // polling.
        bluetoothManager.onDestroy()
        cancelGetBattery()
    }

    /**
     * 获取蓝牙设备
     */
    fun resolveBluetoothDevice(): BluetoothDevice? {
        // The back-link device wins over the manager's own device.
        return bluetoothDevice ?: bluetoothManager.getBluetoothDevice()
    }

    /**
     * get device address
     */
    fun getDeviceAddress(): String?{
        // Priority is pair info, then device info, then the back-link device; with both infos set,
        // the pair address is returned.
        pairDeviceInfo?.let { deviceInfo ->
            return deviceInfo.address
        }
        deviceInfo?.let { deviceInfo ->
            return deviceInfo.address
        }
        return bluetoothDevice?.address
    }

    /**
     * 获取设备名称
     */
    fun getDeviceDisplayName(context : Context?): String? {
        // Unlike the address and model lookups, the back-link device is checked first here;
        // without a context or permission it returns a model name and never reaches the infos.
        bluetoothDevice?.let {
            // A non-zero checkSelfPermission result means no BLUETOOTH_CONNECT grant, so the alias is skipped and
            // the model name is derived from the device name, or from the back-link model when the name cannot be read.
            if (context == null || ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") != 0) {
                return resolveModelName(runCatching { it.name }.getOrNull() ?: backLinkModel.orEmpty())
            }
            // 有权限时优先使用别名，别名为空则继续使用设备信息
            if (!it.alias.isNullOrEmpty()) {
                return it.alias
            }
        }
        // Both infos pass their raw name through resolveModelName, so only one of the three model
        // labels comes back.
        pairDeviceInfo?.let { deviceInfo ->
                return resolveModelName(deviceInfo.deviceName)
        }
        deviceInfo?.let { deviceInfo ->
            return resolveModelName(deviceInfo.deviceName)
        }
        return null
    }

    /**
     * 获取设备型号
     */
    fun getDeviceModel(): String? {
        pairDeviceInfo?.let { deviceInfo ->
            return deviceInfo.deviceModel
        }

        deviceInfo?.let { deviceInfo ->
            return deviceInfo.deviceModel
        }

        // The back-link model is returned only when a back-link device is set.
        if (bluetoothDevice != null){
            return backLinkModel
        }

        return null
    }

    /**
     * 获取连接状态
     */
    fun getConnectionState(): String {
            // The let block always returns, so the run branch is reached only when deviceInfo is
            // null. With both infos, STATE_NONE maps to STATE_PRESS_PAIRINT_BUTTON and missing
            // pair info gives STATE_NOT_YOUR_DEVICE; getConnectState is called again for each
            // comparison.
            deviceInfo?.let { deviceInfo ->
                pairDeviceInfo?.let { pairDeviceInfo ->
                    if (bluetoothManager.getConnectState() == "STATE_NONE"){
                        return "STATE_PRESS_PAIRINT_BUTTON"
                    }else if (bluetoothManager.getConnectState() == "STATE_CONNECTED"){
                        return "STATE_CONNECTED"
                    }else if (bluetoothManager.getConnectState() == "STATE_START_BOND_TIMEOUT"  || bluetoothManager.getConnectState() == "STATE_BOND_NONE" || bluetoothManager.getConnectState() == "STATE_DISCONNECTED"){
                        return "STATE_CONNECTED_TIMEOUT"
                    }else{
                        return "STATE_CONNECTING"
                    }
                }
                    return "STATE_NOT_YOUR_DEVICE"
            }
        ?: run{
                // With only pair info, STATE_NONE maps to STATE_DISCOVERY; bond timeout, bond none
                // and disconnected all map to STATE_CONNECTED_TIMEOUT; any other state counts as
                // connecting.
                pairDeviceInfo?.let { pairDeviceInfo ->
                    if (bluetoothManager.getConnectState() == "STATE_NONE"){
                        return "STATE_DISCOVERY"
                    }else if (bluetoothManager.getConnectState() == "STATE_CONNECTED"){
                        return "STATE_CONNECTED"
                    }else if (bluetoothManager.getConnectState() == "STATE_START_BOND_TIMEOUT"  || bluetoothManager.getConnectState() == "STATE_BOND_NONE" || bluetoothManager.getConnectState() == "STATE_DISCONNECTED"){
                        return "STATE_CONNECTED_TIMEOUT"
                    }else{
                        return "STATE_CONNECTING"
                    }
                }
                    return "STATE_UNKNOW"
            }
    }

    /**
     * guess model name from device name
     */
    fun resolveModelName(name: String): String{
        // Substring match: "My AirPods Pro 2" gives "AirPods Pro", while an empty or unrelated
        // name falls back to "AirPods".
        return if (name.contains("AirPods Pro")){
             "AirPods Pro"
        } else if (name.contains("AirPods Max")){
             "AirPods Max"
        } else{
             "AirPods"
        }
    }

    /**
     * 检查蓝牙管理器是否就绪
     */
    fun isManagerReady(): Boolean {
        // Ready means the Bluetooth permissions are granted: callers ask for them when it is not.
        return bluetoothManager.isPermisstionEnable()
    }

    /**
     * 获取配对设备的DeviceInfo
     */
    fun getPairDeviceInfo(): DeviceInfo? {
        return pairDeviceInfo
    }

    /**
     * 是否已连接
     */
    fun isConnected(): Boolean{
        // Callers read it as "Bluetooth is on" (they log "bluetooth disable" when it is false).
        return bluetoothManager.isBluetoothEnabled()
    }

    fun setBackLinkDevice(device : BluetoothDevice, model : String) {
        this.bluetoothDevice = device
        this.backLinkModel = model
    }

    /**
     * The listener is stored even when no back-link device is set and no job starts.
     */
    fun startGetDeviceInfo(listener : BatteryInfoListener?) {
        this.batteryListener = listener
        // Cancels any earlier job so only one poll runs at a time.
        batteryJob?.let {
            batteryPolling = false
            it.cancel()
            AppLogger.debug(TAG, " cancel pre getbattery job ")
        }
        if (bluetoothDevice != null) {
            batteryPolling = true
            AppLogger.debug(TAG, " ready to get battery info ! ")
            batteryJob = viewModelScope.launch {
               try {
                   // The 3500 ms limit bounds the loop: after the 100 ms start delay, about 34
                   // polls at 100 ms fit before the timeout ends it without a callback.
                   withTimeout(3500L) {
                           AppLogger.debug(TAG, " start getBatteryJob ")
                           val oplusDevice = OplusBluetoothDevice(bluetoothDevice)
                           delay(100L)
                           var batteryInfo: IntArray? = null
                           // 每100ms轮询一次电量信息
                           while (true) {
                               batteryInfo = oplusDevice.batteryInfo
                               AppLogger.debug(TAG, " battery get ... " + batteryInfo?.size)
                               // 检查电量信息是否有效
                               if (batteryPolling && !AirpodsUtilsHolder.hasAnyStatus(batteryInfo)) {
                                   delay(100L)
                                   continue
                               }
                               break
                           }
                           AppLogger.debug(TAG, " batteryInfo " + (batteryInfo ?: " batteryInfo is empty "))
                           val info = batteryInfo
                           if (info != null) {
                               // Indices 0 to 5 are read, so a non-null array must hold at least
                               // six values: three levels then three statuses.
                               AppLogger.debug(TAG, "battery info left " + info[0] +  ", right "+  info[1] + " , box " + info[2]+ " ,leftStatus " + info[3]+ " , rightStatus " + info[4] + " , boxStatus " + info[5])
                               // The listener runs in the Dispatchers.Main context, not the polling context.
                               withContext(Dispatchers.Main) {
                                   batteryListener?.onBatteryInfo(batteryInfo)
                               }
                           }

                   }
               }catch (e :TimeoutCancellationException){
                   AppLogger.error(TAG, " TimeoutCancellationException ")
               }catch (e : CancellationException){
                   AppLogger.error(TAG, " CancellationException ")
               }
            }
        }else{
            // Without a back-link device no polling job is launched.
            AppLogger.error(TAG, " deviceBluetoothForBackLink error ！ ")
            return
        }

    }

    /**
     * Receives the battery array as read from the device, laid out as in the debug log above.
     */
    interface BatteryInfoListener {
        fun onBatteryInfo(bytes: IntArray?)
    }

}
