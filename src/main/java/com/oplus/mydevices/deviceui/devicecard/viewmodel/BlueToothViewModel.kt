/*
 * Holds the state of one Bluetooth device card and relays AirPods-related data between the UI and
 * an AirpodsData instance. At construction it copies AirpodsData's flows into its own read-only
 * state flows, and keeps mirroring them for as long as viewModelScope is active. Calls such as
 * fetching battery or device info, or changing feature status, are forwarded to AirpodsData in
 * viewModelScope coroutines. The connect state lives in two holders, a LiveData and a state flow,
 * and both are updated together when AirpodsData reports a change. getSourceType classifies where
 * an action came from, using packageName and the running task stack.
 */
package com.oplus.mydevices.deviceui.devicecard.viewmodel

import android.app.ActivityManager
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.AddressMasker
import app.core.Logger2
import com.oplus.mydevices.CardsApplication
import com.oplus.mydevices.deviceui.devicecard.airpods.AirpodsData
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class BlueToothViewModel: ViewModel() {

    companion object {
        private const val TAG = "BlueToothViewModel"
        private const val TASK_STACK_TAG = "TaskStack"
        private const val HOME_ACTIVITY_NAME = "DeviceCardHomeActivity"
        private const val UNKNOWN_ACTIVITY = "unknown_activity"
    }

    var batteryLevel:Int =0

    var deviceInfo: DeviceInfo = DeviceInfo("")

    val stateHolder = MutableLiveData<Any?>()

    var deviceName:String = ""

    var deviceId:String = ""

    @Volatile
    private var bluetoothMac: String = ""

    private val connectState = MutableLiveData<Int>(0)

    /**
     * Exposes connectState read-only, so only setConnectState and the collector in initData can
     * change it.
     */
    val connectStateLiveData: LiveData<Int> = connectState

    var deviceSecondaryType:Int = 2000

    /**
     * 存储触发蓝牙操作的包名
     */
    var packageName:String =""

    /**
     * 系统界面包名关键字
     */
    private val systemUiPackage = "systemui"

    //记录蓝牙操作记录
    private val actionLog = StringBuilder()

    /**
     * This placeholder array is replaced in init by AirpodsData's current list.
     */
    private val airpodsListState = MutableStateFlow(intArrayOf(-2, -1, -1, -1, -1, -1))

    val airpodsListFlow = airpodsListState.asStateFlow()

    private val leftBatteryState = MutableStateFlow(-1)

    val leftBatteryFlow = leftBatteryState.asStateFlow()

    private val rightBatteryState = MutableStateFlow(-1)

    val rightBatteryFlow = rightBatteryState.asStateFlow()

    private val airpodsData = AirpodsData()

    var cardPosition = -1;

    private val airpodsConnectState = MutableStateFlow(-1)


    val airpodsConnectFlow = airpodsConnectState.asStateFlow()

    private val enabledState = MutableStateFlow(false)

    val enabledFlow = enabledState.asStateFlow()

    init {
        // Copying the value synchronously means observers see AirpodsData's list at once, not the
        // placeholder, before the collector coroutine runs.
        airpodsListState.value = airpodsData.airpodsListFlow.value
        initData()
    }
    /**
     * Starts five child coroutines, one per source flow, each writing the latest value into its
     * mirror. Each call starts another set of collectors that write to the same targets.
     */
    fun initData(){
        viewModelScope.launch {
            // 并行启动多个收集协程
            launch {
                airpodsData.airpodsListFlow.collectLatest {
                    airpodsListState.value = it
                }
            }
            launch {
                airpodsData.leftBatteryFlow.collectLatest {
                    leftBatteryState.value = it
                }
            }
            launch {
                airpodsData.rightBatteryFlow.collectLatest {
                    rightBatteryState.value = it
                }
            }
            launch {
                airpodsData.airpodsConnectStateFlow.collectLatest {
                    Logger2.info(TAG,"airpodsData.mAirpodsConnectState "+it)
                    // Runs on viewModelScope's main dispatcher, which LiveData.setValue requires.
                    connectState.value = it
                    airpodsConnectState.value = it
                }
            }
            launch {
                airpodsData.enabledFlow.collectLatest {
                    enabledState.value = it
                }
            }
        }
    }

    /**
     * Joins entries with a comma and space, so appending "connect" and then "play" gives "connect,
     * play".
     */
    fun appendAction(action:String){
        if(actionLog.isNotEmpty()){
            actionLog.append(", ")
        }
        actionLog.append(action)
    }

    fun getActionLog():String{
        return actionLog.toString()
    }

    /**
     * Returns 2 when packageName contains "systemui". Otherwise it returns 1 if the top activity
     * name contains DeviceCardHomeActivity, and 3 if not. For example, an empty packageName with
     * fewer than two running tasks gives 1, because getTopActivityName then falls back to the home
     * activity name.
     */
    fun getSourceType(): Int {
        return if (!this.packageName.contains(systemUiPackage)) {
            if (this.getTopActivityName().contains(HOME_ACTIVITY_NAME)) 1 else 3
        } else {
            2
        }
    }

    fun registerAirpodsCallback(context: Context){
        viewModelScope.launch {
            airpodsData.registerAirpodsCallback(context)
        }

    }

    /**
     * Sets the LiveData synchronously, so it must be called on the main thread, then passes the
     * state on to AirpodsData.
     */
    fun setConnectState(state:Int){
        Logger2.info(TAG, "setConnectState,  " + state)
        connectState.value = state
        airpodsData.setConnectState(state)
    }

    fun setBluetoothMac(mac:String){
        bluetoothMac = mac
        airpodsData.setBluetoothMac(mac)
        // Logs only the masked form of the address.
        Logger2.debug(TAG, "setDataBlueToothMac,  " + AddressMasker.maskMac(bluetoothMac))
    }

    fun getConnectState():Int?{
        Logger2.info(TAG, "getConnectState,  " + connectState.value)
        return connectState.value
    }

    fun getBluetoothMac():String{
        Logger2.debug(TAG, "getDataBlueToothMac " + AddressMasker.maskAddress(bluetoothMac))
        return bluetoothMac
    }

    //更新配置设置
    fun  setExtendFeatureStatus(address:String,featureType:Int){
        viewModelScope.launch {
            airpodsData.setExtendFeatureStatus(address,featureType)
        }
    }

    fun getExtendFeatureStatus(address: String){
        viewModelScope.launch {
            airpodsData.getExtendFeatureStatus(address)
        }
    }

    /**
     * Reads the second entry of getRunningTasks(2). It returns the home activity name when there
     * are fewer than two tasks or an exception is caught, and unknown_activity when that entry has
     * no top activity.
     */
    fun getTopActivityName(): String {
        var topActivityName = HOME_ACTIVITY_NAME
        return try {
            val activityManager = CardsApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

            // 获取运行的任务（索引 0 是当前栈，索引 1 是上一个栈）
            val runningTasks = activityManager.getRunningTasks(2) // 获取最近两个任务

            // A size of 2 already implies the list is not empty.
            if (runningTasks.isNotEmpty() && runningTasks.size == 2) {
                topActivityName = runningTasks[1].topActivity?.toString() ?: UNKNOWN_ACTIVITY
            }
            topActivityName
        } catch (e: SecurityException) {
            Logger2.error(TASK_STACK_TAG, "缺少 GET_TASKS 权限: ${e.message}")
            topActivityName
        } catch (e: NullPointerException) {
            Logger2.error(TASK_STACK_TAG, "空指针异常: ${e.message}")
            topActivityName
        } catch (e: RuntimeException) {
            Logger2.error(TASK_STACK_TAG, "获取任务栈失败: ${e.message}")
            topActivityName
        }
    }

    fun fetchBatteryInfo(address:String) {
        // Launching in viewModelScope keeps the caller from blocking, and the work is cancelled
        // when the ViewModel is cleared.
        viewModelScope.launch {
            airpodsData.fetchBatteryInfo(address)
        }
    }

    fun fetchDeviceInfo(address:String){
        viewModelScope.launch {
            airpodsData.fetchDeviceInfo(address)
        }
    }

    /** The noise mode last read from or set on the AirPods (-1 before any). */
    fun getNoiseStatus() = airpodsData.noiseStatusFlow

    /** The feature mask the connected AirPods report (-1 before any). */
    fun getNotifyFeatureMask() = airpodsData.featureMaskFlow

    fun unregisterAirpodsCallback(context: Context){
        viewModelScope.launch {
            airpodsData.unregisterAirpodsCallback(context)
        }
    }

}
