/*
 * Listens for system Bluetooth broadcasts and turns them into calls on a registered
 * BluetoothListener. It also tells a camera content provider when supported camera accessories
 * connect or disconnect. setListener stores the callback and registers the inner BluetoothReceiver
 * on the device work manager's handler. Each broadcast is filtered by device kind, action and
 * state. It then reaches a private helper that checks permission, accessory feature flags, audio
 * sharing mode and LE Audio service UUIDs before the callback is called. Provider calls run on a
 * background coroutine scope, so the binder round trip does not block the handler thread.
 */
package com.heytap.mydevices.core.action

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.ContentProviderClient
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import app.core.Device
import app.core.BluetoothListener
import app.core.HomeDataSource
import app.core.Logger2
import app.core.PermissionUtils
import app.core.ResultFactory
import app.core.masked
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.common.utils.APPFeatureUtils
import com.heytap.mydevices.core.bluetooth.AirpodsStatusObserver
import com.heytap.mydevices.core.bluetooth.OplusBluetoothAdapterWrapper
import com.heytap.mydevices.core.device.DeviceWorkManager
import com.heytap.mydevices.statistics.Statistics
import com.heytap.mydevices.statistics.guide.BlueStatistics
import com.oplus.bluetooth.OplusA2dpSharingManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Turns system Bluetooth broadcasts into BluetoothListener callbacks and forwards accessory connect
 * and disconnect events to the camera provider.
 */
class CoreBlueToothAction(
    private val deviceWorkManager: DeviceWorkManager
) : HomeDataSource {

    /**
     * Set by setListener and read by every receiver helper; while it is null, events are processed
     * but dropped silently.
     */
    private var callback: BluetoothListener? = null
    /**
     * Holds the registered receiver so refresh can unregister it; a null value means nothing is
     * registered.
     */
    var receiver: BluetoothReceiver? = null
    private val context = BaseApplication.context
    /**
     * The SupervisorJob keeps one failed launch from cancelling the scope, so later provider
     * dispatches still run; Dispatchers.Default moves the blocking provider call off the broadcast
     * handler thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Created on first use and called with a safe call, so a null result from Statistics.create
     * turns the slow-broadcast report into a no-op.
     */
    private val blueStatistics by lazy { Statistics.create(BlueStatistics::class.java) }

    /**
     * 获取蓝牙设备
     */
    override fun getDevices() = OplusBluetoothAdapterWrapper.getAudioDevices()

    /**
     * 取消蓝牙监听
     */
    override fun refresh() {
        Logger2.i(TAG, "unregisterDeviceChangeListener")
        // Unregisters only when a receiver is held and then clears it, so a second call does
        // nothing instead of asking the context to unregister an unknown receiver.
        receiver?.let {
            context.unregisterReceiver(it)
            receiver = null
        }
    }

    /**
     * 注册蓝牙监听
     */
    override fun setListener(callback: BluetoothListener) {
        Logger2.i(TAG, "registerDeviceChangeListener")
        this.callback = callback

        // The receiver is subscribed to several broadcasts, including the battery level action by
        // its literal string. Adapter STATE_CHANGED carries no device extra, so it is handled
        // before the device lookup in onReceive.
        val filter = IntentFilter().apply {
            addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
            addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
            addAction(BluetoothDevice.ACTION_ALIAS_CHANGED)
            addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            addAction("android.bluetooth.device.action.BATTERY_LEVEL_CHANGED")
            addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        }
        receiver = BluetoothReceiver()
        // Passing the work manager's handler makes onReceive run on that handler's thread rather
        // than the main thread; the null argument means senders need no permission.
        context.registerReceiver(receiver, filter, null, deviceWorkManager.handler)
    }

    /**
     * 删除设备
     */
    override fun getDeviceName(device: Device): String {
        // Builds a result with code 0 and an empty message; if building throws, the error is
        // logged and a result with code 1 is returned instead.
        return try {
            ResultFactory.buildResult(0, "")
        } catch (e: Exception) {
            Logger2.errorI(TAG, "deleteDevice: ${e.message}", e)
            ResultFactory.buildResult(1, "Failed to delete device")
        }
    }


    /**
     * 将蓝牙设备事件分发给相机
     */
    private fun dispatchProviderToCamera(context: Context, device: BluetoothDevice, action: String) {
        Logger2.i(TAG, "dispatchProviderToCamera $action")
        var client: ContentProviderClient? = null
        try {
            // The provider is looked up by this authority on every call; when no such provider is
            // installed, the client is null and only an error is logged.
            val uri = Uri.parse("content://com.oplus.camera.entry")
            client = context.contentResolver
                ?.acquireUnstableContentProviderClient(uri)
            if (client != null) {
                // The action string is used as the provider method name, with no argument, and the
                // BluetoothDevice is passed as a parcelable extra.
                client.call(action, null, Bundle().apply {
                    putParcelable("key_bluetooth_device", device)
                })
            } else {
                Logger2.e(TAG, "dispatchProvider: $uri not found.")
            }
        } catch (e: Exception) {
            Logger2.warn(TAG, "dispatchProvider error: ${e.message}")
        } finally {
            // Closing in finally releases the unstable client even when call throws.
            client?.close()
        }
    }

    /**
     * 蓝牙广播
     */
    inner class BluetoothReceiver : BroadcastReceiver() {
        /**
         * Every exit path, including the early returns, goes through finally, so timing and the
         * end log are recorded for each broadcast. Only NullPointerException is caught; any other
         * exception still runs finally and then leaves onReceive.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            val startTime = System.currentTimeMillis()
            val action = intent?.action
            try {
                if (intent == null) {
                    return
                }

                // Adapter on and off is handled here, then control falls through to the device
                // lookup, which returns because this broadcast has no device extra.
                if (action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                    val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                    if (state == BluetoothAdapter.STATE_OFF) {
                        callback?.onBluetoothOff()
                    }
                    //蓝牙重新开启，清除airpods状态监听
                    if (state == BluetoothAdapter.STATE_ON) {
                        Logger2.d(TAG, "bluetooth reopen , clean airpods Observer")
                        AirpodsStatusObserver.getInstance().destroy()
                    }
                }

                // Broadcasts without a device stop here, so nothing below needs a null check on
                // device.
                val device = intent.getParcelableExtra<BluetoothDevice>(
                    BluetoothDevice.EXTRA_DEVICE
                ) ?: return

                // Each extra defaults to -1 when absent. For example, an ACL or battery broadcast
                // has no profile EXTRA_STATE, so state is -1 there.
                val state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1)
                val previousState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1)
                val bleState = intent.getIntExtra(
                    BluetoothAdapter.EXTRA_CONNECTION_STATE,
                    -1
                )
                val address = device.address

                Logger2.d(TAG, "bleState: $bleState state$state action$action")
                // A device counts as supported if the adapter wrapper classes it as an audio
                // device, an AirPods-type device or a special accessory.
                val isOplusDevice = OplusBluetoothAdapterWrapper.isAudioDevice(device)
                        || OplusBluetoothAdapterWrapper.isAirpodsDevice(device)
                        || OplusBluetoothAdapterWrapper.isSpecialAccessory(device)
                // 非断开状态下，绑定状态变化以外的广播过滤掉不支持的设备
                if (state != BluetoothProfile.STATE_DISCONNECTED && action != BluetoothDevice.ACTION_BOND_STATE_CHANGED && !isOplusDevice) {
                    Logger2.d(TAG, "return because device is not our device = ${device.name?.masked()}")
                    return
                }

                // Because state defaults to -1, an unsupported device passes the filter above only
                // when the broadcast carries EXTRA_STATE equal to STATE_DISCONNECTED, or when the
                // action is a bond change. For example, ACL_CONNECTED for an unsupported LE device
                // has state -1 and is dropped.
                when (action) {
                    BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                        // BOND_NONE reports an unbond. BOND_BONDED is acted on only for a camera
                        // accessory whose feature flag is on. Each name test pairs with its own
                        // flag, because && binds tighter than ||.
                        val bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)
                        Logger2.i(TAG, "device bond state changed: Device bondState = $bondState")
                        if (bondState == BluetoothDevice.BOND_NONE) {
                            onDeviceUnbonded(device)
                        } else if (bondState == BluetoothDevice.BOND_BONDED) {
                            /**
                             * 绑定成功后的回调，设备已连接，更新UI
                             */
                            if (device.name?.contains(BLE_handle_device) == true && APPFeatureUtils.isMagHandleSupported(BaseApplication.context) ||
                                device.name?.contains(BLE_flash_device) == true && APPFeatureUtils.isOutFlashSupported(BaseApplication.context) ||
                                device.name?.contains(BLE_handle_device_zk) == true && APPFeatureUtils.isZakeCaseSupported(BaseApplication.context)
                            ) {
                                // Bonding can finish before or after the link comes up, so
                                // connected state is reported here only if the wrapper already
                                // sees the address as connected.
                                if (OplusBluetoothAdapterWrapper.isConnected(address)) {
                                    Logger2.i(TAG, "BLE_device is bonded and device changed")
                                    onDeviceStateChanged(device, BluetoothProfile.STATE_CONNECTED)
                                    scope.launch {
                                        dispatchProviderToCamera(BaseApplication.context, device, ACTION_BLUETOOTH_CONNECT)
                                    }
                                }
                            }
                        }
                    }

                    BluetoothDevice.ACTION_ACL_DISCONNECTED -> {

                        Logger2.i(TAG, "device ACTION_ACL_DISCONNECTED")
                        // The transport extra is read by its literal key and defaults to BR/EDR. A
                        // BR/EDR disconnect is reported as STATE_DISCONNECTED; any other
                        // transport, such as LE, is passed on with state -1.
                        val transport = intent.getIntExtra("android.bluetooth.device.extra.TRANSPORT", BluetoothDevice.TRANSPORT_BREDR)
                        when (transport) {
                            BluetoothDevice.TRANSPORT_BREDR -> onDeviceStateChanged(device, BluetoothProfile.STATE_DISCONNECTED)
                            else -> {
                                Logger2.e(TAG, "device ACTION_ACL_DISCONNECTED,is $transport ")
                                onDeviceStateChanged(device, -1)
                            }
                        }
                    }

                    BluetoothDevice.ACTION_ACL_CONNECTED -> {
                        /**
                         * 连接成功后的回调，设备已连接，更新UI
                         */
                        if (device.name?.contains(BLE_handle_device) == true
                            && device.type == BluetoothDevice.DEVICE_TYPE_LE
                            && APPFeatureUtils.isMagHandleSupported(BaseApplication.context)
                        ) {
                            Logger2.i(TAG, "BLE_handle_device ACTION_ACL_CONNECTED")
                            // Each of the three accessory checks needs an LE device type and its
                            // feature flag. A device whose name matched more than one substring
                            // would be reported and dispatched once per match.
                            onDeviceStateChanged(device, BluetoothProfile.STATE_CONNECTED)
                            scope.launch {
                                dispatchProviderToCamera(BaseApplication.context, device, ACTION_BLUETOOTH_CONNECT)
                            }
                        }
                        if (device.name?.contains(BLE_flash_device) == true
                            && device.type == BluetoothDevice.DEVICE_TYPE_LE
                            && APPFeatureUtils.isOutFlashSupported(BaseApplication.context)
                        ) {
                            Logger2.i(TAG, "BLE_flash_device ACTION_ACL_CONNECTED")
                            onDeviceStateChanged(device, BluetoothProfile.STATE_CONNECTED)
                            scope.launch {
                                dispatchProviderToCamera(BaseApplication.context, device, ACTION_BLUETOOTH_CONNECT)
                            }
                        }
                        if (device.name?.contains(BLE_handle_device_zk) == true
                            && device.type == BluetoothDevice.DEVICE_TYPE_LE
                            && APPFeatureUtils.isZakeCaseSupported(BaseApplication.context)
                        ) {
                            Logger2.i(TAG, "BLE_handle_zk_device ACTION_ACL_CONNECTED")
                            onDeviceStateChanged(device, BluetoothProfile.STATE_CONNECTED)
                            scope.launch {
                                dispatchProviderToCamera(BaseApplication.context, device, ACTION_BLUETOOTH_CONNECT)
                            }
                        }
                    }

                    "android.bluetooth.device.action.BATTERY_LEVEL_CHANGED" -> {
                        // Reaching here for an unsupported device needs EXTRA_STATE equal to
                        // STATE_DISCONNECTED. A missing battery extra gives -1, and together with
                        // state -1 it is treated as a disconnect: camera accessories are
                        // dispatched as disconnected and the level is not forwarded.
                        val batteryLevel = intent.getIntExtra("android.bluetooth.device.extra.BATTERY_LEVEL", -1)
                        Logger2.i(TAG, "device batteryLevel state changed: state = $state, batteryLevel = $batteryLevel, device = $device")

                        // 蓝牙断开连接
                        if (state == -1 && batteryLevel == -1) {
                            if (device.name?.contains(BLE_handle_device) == true || device.name?.contains(BLE_flash_device) == true || device.name?.contains(BLE_handle_device_zk) == true) {
                                // 断开连接
                                scope.launch {
                                    dispatchProviderToCamera(BaseApplication.context, device, ACTION_BLUETOOTH_DISCONNECT)
                                }
                            }
                            return
                        }
                        // Forwards the level as read. When state is present, a missing level still
                        // arrives as -1.
                        onBatteryLevelChanged(device, batteryLevel)
                    }

                    BluetoothDevice.ACTION_ALIAS_CHANGED -> {
                        // An alias broadcast without a name extra is ignored.
                        val deviceName = intent.getStringExtra(BluetoothDevice.EXTRA_NAME) ?: return
                        Logger2.d(TAG, "device alias changed: $address -> $deviceName")
                        onDeviceAliasChanged(device, deviceName)
                    }

                    BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED,
                    BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED,
                    BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED -> {
                        // For camera accessories, the adapter connection action is read through
                        // EXTRA_CONNECTION_STATE (bleState), not the profile state. Each accessory
                        // branch returns, so these broadcasts never reach the address cache below.
                        if (action == BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED
                            && device.name?.contains(BLE_handle_device) == true
                            && device.type == BluetoothDevice.DEVICE_TYPE_LE
                            && APPFeatureUtils.isMagHandleSupported(BaseApplication.context)
                        ) {
                            Logger2.i(TAG, "BluetoothHandle state changed: bleState = $bleState, device = $device")
                            // Only DISCONNECTED, CONNECTED and DISCONNECTING are forwarded;
                            // STATE_CONNECTING and the -1 default are dropped.
                            if (bleState == BluetoothProfile.STATE_DISCONNECTED || bleState == BluetoothProfile.STATE_CONNECTED || bleState == BluetoothProfile.STATE_DISCONNECTING) {
                                onDeviceStateChanged(device, bleState)
                                return
                            }
                            return
                        }
                        if (action == BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED
                            && device.name?.contains(BLE_flash_device) == true
                            && device.type == BluetoothDevice.DEVICE_TYPE_LE
                            && APPFeatureUtils.isOutFlashSupported(BaseApplication.context)
                        ) {
                            Logger2.i(TAG, "BluetoothFlash state changed: bleState = $bleState, device = $device")
                            if (bleState == BluetoothProfile.STATE_DISCONNECTED || bleState == BluetoothProfile.STATE_CONNECTED || bleState == BluetoothProfile.STATE_DISCONNECTING) {
                                onDeviceStateChanged(device, bleState)
                                return
                            }
                            return
                        }
                        if (action == BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED
                            && device.name?.contains(BLE_handle_device_zk) == true
                            && device.type == BluetoothDevice.DEVICE_TYPE_LE
                            && APPFeatureUtils.isZakeCaseSupported(BaseApplication.context)
                        ) {
                            Logger2.i(TAG, "BluetoothHandle state changed: bleState = $bleState, device = $device")
                            if (bleState == BluetoothProfile.STATE_DISCONNECTED || bleState == BluetoothProfile.STATE_CONNECTED || bleState == BluetoothProfile.STATE_DISCONNECTING) {
                                onDeviceStateChanged(device, bleState)
                                return
                            }
                            return
                        }

                        // Every A2DP, headset or non-accessory adapter connection broadcast that
                        // reaches here marks the address in the wrapper's cache, whatever the
                        // state, before any check on state.
                        OplusBluetoothAdapterWrapper.addressCache[address] = true
                        Logger2.i(TAG, "BluetoothA2dp state changed: state = $state, previousState = $previousState, device = $device action $action")
                        // Only STATE_CONNECTED is forwarded from these profile broadcasts;
                        // disconnects reach the listener through the ACL_DISCONNECTED branch
                        // instead.
                        if (state == BluetoothProfile.STATE_CONNECTED) {
                            Logger2.i(TAG, "CONNECTION_STATE_CHANGED")
                            onDeviceStateChanged(device, state)
                        }
                    }
                }
            } catch (e: NullPointerException) {
                Logger2.warn(TAG, "BluetoothReceiver NullPointerException $e")
            } finally {
                //统计action处理时间
                val consumeTime = System.currentTimeMillis() - startTime
                // Broadcasts that take more than 3000 ms, measured from the start of onReceive,
                // are reported with the action and duration; a null action is recorded as none.
                if (consumeTime > 3000) {
                    val params = mapOf(
                        "action" to (action ?: "none"),
                        "exe_duration" to consumeTime.toString()
                    )
                    blueStatistics?.blueAnr(params)
                }
                Logger2.i(TAG, "onReceive end: action=$action, time consuming=${consumeTime}ms ")
            }
        }

        /**
         * 蓝牙设备的alias发生变化
         */
        private fun onDeviceAliasChanged(device: BluetoothDevice, value: String) {
            callback?.onDeviceAliasChanged(device, value)
        }

        /**
         * 蓝牙设备的状态发生变化（断连/连接）
         */
        private fun onDeviceStateChanged(device: BluetoothDevice, state: Int) {
            // Checked first because reading device.name and device.uuids below needs
            // BLUETOOTH_CONNECT; without it, the event is dropped with an error log.
            if (!PermissionUtils.hasBluetoothConnectPermission()) {
                Logger2.e(TAG, "onDeviceStateChanged, missing BLUETOOTH_CONNECT permission")
                return
            }
            // The feature flags are checked again here because the unbonded, ACL disconnect and
            // profile paths call in without checking them; a camera accessory whose feature is off
            // is never reported.
            if (device.name?.contains(BLE_handle_device) == true
                && !APPFeatureUtils.isMagHandleSupported(BaseApplication.context)
            ) {
                Logger2.e(TAG, "onDeviceStateChanged, ${device.name?.masked()} is not supported")
                return
            }
            if (device.name?.contains(BLE_flash_device) == true
                && !APPFeatureUtils.isOutFlashSupported(BaseApplication.context)
            ) {
                Logger2.e(TAG, "onDeviceStateChanged, ${device.name?.masked()} is not supported")
                return
            }
            if (device.name?.contains(BLE_handle_device_zk) == true
                && !APPFeatureUtils.isZakeCaseSupported(BaseApplication.context)
            ) {
                Logger2.e(TAG, "onDeviceStateChanged, ${device.name?.masked()} is not supported")
                return
            }
            // If the sharing manager class is missing at runtime, the NoClassDefFoundError is
            // logged and the event continues as if sharing were off.
            try {
                val a2dpSharingManager = OplusA2dpSharingManager.getOplusA2dpSharingManager()
                val sharingType = a2dpSharingManager.sharingType
                Logger2.i(TAG, "a2dpSharingManager.sharingType: $sharingType")
                // The log labels sharing type 2 as temporary; in that mode, state changes are not
                // forwarded.
                if (sharingType == 2) {
                    Logger2.i(TAG, "onDeviceStateChanged, a2dpSharingManager.sharingType is TEMPORARY")
                    return
                }
            } catch (e: NoClassDefFoundError) {
                Logger2.errorI(TAG, "isSupportAudioSharing: OplusA2dpSharingManager not found", e)
            }
            /**
             * 过滤LE Audio设备
             */
            val list = device.uuids?.toList() ?: listOf()
            // A device that advertises the audio service UUID is forwarded only if it also lists
            // the audio sink or hands-free UUID; otherwise it is treated as LE Audio only and
            // dropped. Devices with null uuids become an empty list and are forwarded.
            if (list.contains(OplusBluetoothAdapterWrapper.audioServiceUuid)) {
                if (list.contains(OplusBluetoothAdapterWrapper.audioSinkUuid)
                    || list.contains(OplusBluetoothAdapterWrapper.handsfreeUuid)
                ) {
                    callback?.onDeviceStateChanged(device, state)
                } else {
                    Logger2.warn(TAG, "onDeviceStateChanged, LE_AUDIO device: ${device.name?.masked()}, return")
                }
            } else {
                callback?.onDeviceStateChanged(device, state)
            }
        }

        /**
         * Unbond and battery events skip the permission, feature, sharing and UUID checks in
         * onDeviceStateChanged and go straight to the callback.
         */
        private fun onDeviceUnbonded(device: BluetoothDevice) {
            callback?.onDeviceUnbonded(device)
        }

        private fun onBatteryLevelChanged(device: BluetoothDevice, batteryLevel: Int) {
            callback?.onBatteryLevelChanged(device, batteryLevel)
        }
    }

    companion object {
        private const val TAG = "CoreBlueToothAction"
        /**
         * These three names are matched as substrings of device.name with contains, so a longer
         * name that includes one of them also matches. The two action strings are passed to the
         * camera provider as method names.
         */
        private const val BLE_handle_device = "PGYTECH-MagCam 2"
        private const val BLE_flash_device = "OPPO-FLASH"
        private const val BLE_handle_device_zk = "OPPO-Camera Case"
        private const val ACTION_BLUETOOTH_CONNECT = "bluetooth_connect"
        private const val ACTION_BLUETOOTH_DISCONNECT = "bluetooth_disconnect"
    }
}
