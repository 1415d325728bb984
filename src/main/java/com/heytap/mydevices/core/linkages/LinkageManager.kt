/*
 * Acts as the entry point for linkage, capsule and device-event requests: most public calls first
 * check a feature flag, return result code 5 when it is off, and otherwise hand the work to
 * linkageProcessor, linkageDeviceProcessor or capsuleAction. As a DeviceListener registered with
 * the DeviceRegistry, it turns registry changes into numeric event codes plus device lists and
 * sends them to every agent from AgentManager. create() and release() start and stop the observer
 * and processor, and the user foreground and background callbacks call them. Capsule show, update
 * and hide run on defaultDispatcher and return code 0 before that work finishes.
 */
package com.heytap.mydevices.core.linkages

import app.core.AddressMasker
import app.core.AgentManager
import app.core.CapsuleAction
import app.core.Device
import app.core.DeviceListener
import app.core.LinkageDeviceProcessorApi
import app.core.DeviceRegistry
import app.core.LinkageProcessorApi
import app.core.Logger2
import app.core.ResultFactory
import app.core.LinkageManagerApi
import app.core.SharedPreferenceManager

import android.os.Bundle

import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.common.utils.APPFeatureUtils
import com.heytap.mydevices.common.utils.FlavorUtils
import com.heytap.mydevices.core.bluetooth.OplusBluetoothAdapterWrapper
import com.heytap.mydevices.core.receiver.UserReceiver
import com.oplus.mydevices.domain.entities.linkage.AvailableDevice

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class LinkageManager(
    private val agentManager: AgentManager,
    private val devicesManagerUsecase: DeviceRegistry,
    private val linkageProcessor: LinkageProcessorApi,
    private val linkageDeviceProcessor: LinkageDeviceProcessorApi,
    private val capsuleAction: CapsuleAction,
    private val userReceiver: UserReceiver,
    private val defaultDispatcher: CoroutineDispatcher,
) : DeviceListener, LinkageManagerApi {

    /**
     * The listener is built once, on first access to value, so the init block registers the same
     * instance that handles every later user switch; foreground calls create() and background
     * calls release().
     */
    private val userChangedListener: Lazy<UserReceiver.UserListener> = lazy {
        object : UserReceiver.UserListener {
            override fun onUserForeground() {
                Logger2.i(TAG, "onProcessUserForeground")
                create()
            }

            override fun onUserBackground() {
                Logger2.i(TAG, "onProcessUserBackground")
                release()
            }
        }
    }

    /**
     * Registration runs in a coroutine on Dispatchers.Default, so the listener may not be
     * registered yet when the constructor returns.
     */
    init {
        // 用户切换监听
        CoroutineScope(Dispatchers.Default).launch {
            userReceiver.addListener(userChangedListener.value)
        }
    }

    /**
     * When isAudioChannelSwitchSupported() is false this returns before registering as an
     * observer, so no device callbacks or processor init happen for this instance.
     */
    override fun create() {
        Logger2.i(TAG, "create.")
        if (!APPFeatureUtils.isAudioChannelSwitchSupported()) {
            return
        }
        devicesManagerUsecase.addObserver(this)
        linkageProcessor.init()
    }

    /**
     * Unlike create(), this has no feature check, so it always releases the processor and removes
     * the observer, whatever the flag says.
     */
    override fun release() {
        Logger2.i(TAG, "release.")
        linkageProcessor.release()
        devicesManagerUsecase.removeObserver(this)
    }

    override fun getLinkageInfo(params: Bundle): Bundle {
        // Most entry points use this same gate on isAudioSwitchAvailable; requestDevices,
        // requestAudioFocus and create check isAudioChannelSwitchSupported() instead.
        if (!APPFeatureUtils.isAudioSwitchAvailable) {
            return ResultFactory.result(5)
        }
        return linkageDeviceProcessor.getLocalDevice(params)
    }

    override fun updateCapsule(params: Bundle): Bundle {
        if (!APPFeatureUtils.isAudioSwitchAvailable) {
            return ResultFactory.result(5)
        }
        // Fire-and-forget: the code 0 returned below only means the update was launched, and a
        // missing "capsule" key passes null to updateCapsule.
        CoroutineScope(defaultDispatcher).launch {
            capsuleAction.updateCapsule(params.getString("capsule"))
        }
        return ResultFactory.result(0)
    }

    override fun isCapsuleShow(): Bundle {
        if (!APPFeatureUtils.isAudioSwitchAvailable) {
            return ResultFactory.result(5)
        }
        // runBlocking blocks the calling thread until capsuleAction.isCapsuleShow() returns, so
        // the answer can be put in the returned Bundle.
        val capsuleShow = runBlocking {
            val isCapsuleShowed = capsuleAction.isCapsuleShow()
            Logger2.d(TAG, "isCapsuleShow runBlocking: $isCapsuleShowed")
            isCapsuleShowed
        }
        Logger2.i(TAG, "isCapsuleShow: $capsuleShow")
        return ResultFactory.result(0).apply {
            putBoolean("is_capsule_show", capsuleShow)
        }
    }


    override fun getUserStatement(): Bundle {
        if (!APPFeatureUtils.isAudioSwitchAvailable) {
            return ResultFactory.result(5)
        }
        // Domestic flavors always report true without reading preferences; other flavors read the
        // stored flag, which is false until it has been set.
        if (FlavorUtils.isDomestic()) {
            return ResultFactory.result(0).apply {
                putBoolean("user_statement", true)
            }
        }
        val isUserStateShowed = SharedPreferenceManager.getBoolean(
            BaseApplication.context,
            "my_device",
            "my_device_is_show_user_notice",
            false
        )
        return ResultFactory.result(0).apply {
            putBoolean("user_statement", isUserStateShowed)
        }
    }

    override fun invokeLinkageAction(slotId: Int, agentType: Int, params: Bundle): Bundle {
        if (!APPFeatureUtils.isAudioSwitchAvailable) {
            return ResultFactory.result(5)
        }
        return linkageProcessor.requestDeviceFocus(slotId, agentType, params)
    }

    override fun requestDevices(params: Bundle, isForceRequest: Boolean): Bundle {
        Logger2.i(TAG, "requestDevices.")
        if (!APPFeatureUtils.isAudioChannelSwitchSupported()) {
            return ResultFactory.result(5)
        }
        return if (isForceRequest) {
            linkageDeviceProcessor.processRequest(params)
        } else {
            linkageDeviceProcessor.processRequest(params)
        }
    }

    override fun onOtherDeviceDisconnected(slotId: Int, agentId: Int, params: Bundle): Bundle {
        Logger2.i(TAG, "onOtherDeviceDisconnected.")
        if (!APPFeatureUtils.isAudioSwitchAvailable) {
            return ResultFactory.result(5)
        }
        return linkageProcessor.onOtherDeviceDisconnected(slotId, agentId, params)
    }

    override fun requestAudioFocus(slotId: Int, agentType: Int, params: Bundle): Bundle {
        Logger2.i(TAG, "requestAudioFocus.")
        if (!APPFeatureUtils.isAudioChannelSwitchSupported()) {
            return ResultFactory.result(5)
        }
        return linkageProcessor.requestAudioFocus(slotId, agentType, params)
    }

    override fun onLinkageCommand(params: Bundle) {
        if (!APPFeatureUtils.isAudioSwitchAvailable) {
            return
        }
        linkageProcessor.setDeviceParams(params)
    }

    /**
     * This forwards every registry change with no feature check and without passing the device
     * along.
     */
    override fun onDeviceChanged(device: Device) {
        linkageProcessor.onLinkageDeviceChanged()
    }

    override fun showCapsule(params: Bundle): Bundle {
        if (!APPFeatureUtils.isAudioSwitchAvailable) {
            return ResultFactory.result(5)
        }
        CoroutineScope(defaultDispatcher).launch {
            capsuleAction.showCapsule(params.getString("capsule"))
        }
        return ResultFactory.result(0)
    }

    override fun hideCapsule(): Bundle {
        if (!APPFeatureUtils.isAudioSwitchAvailable) {
            return ResultFactory.result(5)
        }
        CoroutineScope(defaultDispatcher).launch {
            capsuleAction.hideCapsule()
        }
        return ResultFactory.result(0)
    }

    override fun onDeviceConnectChanged(device: Device) {
        // Connection changes send event 512 with the full list of linkage-capable devices, not
        // just this one.
        Logger2.i(TAG, "onConnectionStateChanged: ${AddressMasker.mask(device.deviceName)}")
        notifyDeviceEvent(512)
    }

    override fun onDeviceAdded(device: Device) {
        Logger2.i(TAG, "onDeviceAdd: ${AddressMasker.mask(device.deviceName)}")
        notifyDeviceEvent(1, device)
    }

    override fun onDeviceReplaced(oldItem: Device, newItem: Device) {
        Logger2.i(TAG, "onFeatureChanged.")
        // Bits 1 and 2 of the feature mask are compared on their own. For example, old feature
        // 0b01 and new 0b10 differ in both bits, so event 514 is sent and then 515, each with the
        // full linkage list.
        if ((oldItem.getFeature() and 1) != (newItem.getFeature() and 1)) {
            notifyDeviceEvent(514)
        }
        if ((oldItem.getFeature() and 2) != (newItem.getFeature() and 2)) {
            notifyDeviceEvent(515)
        }
    }

    override fun onHeadsetUsingChanged(device: Device) {
        // Use-state changes send event 513, built the same way as 512 in notifyDeviceEvent.
        Logger2.i(TAG, "onUseStateChanged: ${AddressMasker.mask(device.deviceName)}")
        notifyDeviceEvent(513)
    }

    override fun onDeviceRemoved(device: Device) {
        Logger2.i(TAG, "onDeviceRemoved: ${AddressMasker.mask(device.deviceName)}")
        notifyDeviceEvent(2, device)
    }

    override fun disconnect(params: Bundle): Bundle {
        // A "mac" value is used whenever it is non-null. Only a missing key falls back to
        // resolving "deviceId" through the registry. A blank "mac" therefore does not fall back;
        // it returns code 2 below.
        val address = params.getString("mac")
            ?: params.getString("deviceId")?.let { devicesManagerUsecase.findByDeviceId(it)?.macAddress }
        if (address.isNullOrBlank()) {
            Logger2.w(TAG, "disconnect: no device")
            return ResultFactory.result(2)
        }
        val result = OplusBluetoothAdapterWrapper.disconnect(address)
        Logger2.i(TAG, "disconnect ${AddressMasker.mask(address)}: $result")
        // The Bluetooth wrapper's boolean is mapped to code 0 on true and code 1 on false; this
        // method has no feature gate.
        return ResultFactory.result(if (result) 0 else 1)
    }

    override fun deviceRequest(params: Bundle): Bundle {
        if (!APPFeatureUtils.isAudioSwitchAvailable) {
            return ResultFactory.result(5)
        }
        return linkageProcessor.queryDeviceInfo(params)
    }

    override fun onAvailableDeviceArrived(params: Bundle): Bundle {
        if (!APPFeatureUtils.isAudioSwitchAvailable) {
            return ResultFactory.result(5)
        }
        // Agent notification is launched on a coroutine, so getDeviceParams can return before the
        // agents have been told about the available device.
        notifyAvailableDevicesDiscover(params)
        return linkageProcessor.getDeviceParams(params)
    }

    override fun handleLinkageRequest(slotId: Int, agentType: Int, params: Bundle): Bundle {
        if (!APPFeatureUtils.isAudioSwitchAvailable) {
            return ResultFactory.result(5)
        }
        return linkageProcessor.releaseDeviceFocus(slotId, agentType, params)
    }

    override fun onRequestLinkage(params: Bundle): Bundle {
        if (!APPFeatureUtils.isAudioSwitchAvailable) {
            return ResultFactory.result(5)
        }
        return linkageProcessor.queryState(params)
    }

    override fun setHeadsetActive(deviceId: String) {
        Logger2.i(TAG, "setHeadsetActive.")
        if (!APPFeatureUtils.isAudioSwitchAvailable) {
            return
        }
        linkageProcessor.removeDevice(deviceId)
    }

    /**
     * Events 1 and 2 send only the given device. Every other event sends each registry device with
     * isSupportDeviceLinkage, plus the given device if one is passed. For example, event 512 with
     * three registry devices, two of them linkage-capable, sends a list of two. Every agent gets
     * the same list.
     */
    private fun notifyDeviceEvent(eventType: Int, device: Device? = null) {
        Logger2.i(TAG, "notifyDeviceEvent.")
        val deviceList = mutableListOf<Device>()
        // add/remove events only carry the affected device
        if (eventType != 1
            && eventType != 2
        ) {
            deviceList.addAll(devicesManagerUsecase.getDevices().filter {
                it.isSupportDeviceLinkage
            })
        }
        if (device != null) {
            deviceList.add(device)
        }

        agentManager.getAllAgents().forEach {
            it.notifyDeviceEvent(eventType, deviceList)
        }
    }

    /**
     * 可用设备上报发现
     */
    fun notifyAvailableDevicesDiscover(params: Bundle) {
        // 将上报的availableDeviceBundle组装成AvailableDevice对象
        CoroutineScope(defaultDispatcher).launch {
            // The outer try keeps exceptions from the registry or agent calls inside this
            // coroutine and logs only the message.
            try {
                val availableDeviceStr =
                    params.getString("available_device")
                // A missing key, a blank string or JSON that fails to parse all give null, and the
                // coroutine then stops after a warning.
                val availableDevice: AvailableDevice? = availableDeviceStr?.let {
                    if (it.isBlank()) {
                        null
                    } else {
                        try {
                            // LONG_OR_DOUBLE makes Gson parse numbers in untyped fields as Long
                            // when they are integral and as Double otherwise, instead of Gson's
                            // default of always Double.
                            val gson = GsonBuilder().setObjectToNumberStrategy(
                                ToNumberPolicy.LONG_OR_DOUBLE
                            ).create()
                            gson.fromJson(it, object : TypeToken<AvailableDevice>() {}.type)
                        } catch (e: Exception) {
                            Logger2.e(e)
                            null
                        }
                    }
                }
                if (availableDevice == null) {
                    Logger2.w(TAG, "notifyAvailableDevicesDiscover: available device is null")
                    return@launch
                }
                // Only devices that are both connected and able to auto-connect by BLE add their
                // app package. For example, connected BLE devices with packages A and B and agents
                // A, B and C means only agents A and B are notified.
                val packages = devicesManagerUsecase.getDevices()
                    .filter { it.isSupportAutoConnectByBle && it.isConnected }
                    .map { it.deviceAppPackage }
                Logger2.i(TAG, "notifyAvailableDevicesDiscover: notify packages=${packages}")
                // The filter goes over agents, not packages, so a package that appears twice still
                // notifies its agent only once.
                val agents = agentManager.getAllAgents().filter {
                    packages.contains(it.`package`)
                }
                agents.forEach {
                    Logger2.i(TAG, "notifyAvailableDevicesDiscover: notify agent=${it.`package`}")
                    it.notifyAvailableDevice(availableDevice)
                }
            } catch (e: Exception) {
                Logger2.e(TAG, "notifyAvailableDevicesDiscover: error ${e.message}")
            }
        }
    }

    companion object {
        /**
         * Log tag shared by every log call in this class.
         */
        private const val TAG = "LinkageManager"
    }

}
