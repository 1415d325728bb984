/*
 * Routes remote linkage requests and local call and music events to two connectors, and tracks
 * which linked watches and headsets are present. init must run first: it registers this object as
 * a tracker callback and attaches connector listeners. It then derives linkageState and the
 * keep-alive flag from the device registry. onLinkageDeviceChanged repeats those two derivations,
 * and updateDeviceStatus tells the tracker and re-registers the multi-screen listener only when
 * the state value changes. release undoes the registration and zeroes the state, so any later
 * nonzero update counts as a change.
 */
package app.core

import android.os.Bundle

import com.heytap.mydevices.common.utils.APPFeatureUtils
import com.heytap.mydevices.core.linkages.connector.MultiLinkageConnector
import com.heytap.mydevices.statistics.case_.AudioLinkageStatisticsEvent
import com.oplus.mydevices.domain.entities.device.DeviceType

class LinkageProcessor(
    private val trackerManager: TrackerManagerApi,
    private val singleConnector: SingleLinkageConnector,
    private val multiConnector: MultiLinkageConnector,
    private val devicesManagerUsecase: DeviceRegistry,
    private val keepAliveManager: KeepAliveManager,
    private val multiScreenMonitor: DevicePropProvider,
    ) : LinkageProcessorApi, StateController {
    // 是否支持多屏联动，以及对应的联动版本
    @Volatile
    private var linkageState = 0

    /**
     * Forwards multi-screen start and stop to multiConnector. It is added to multiScreenMonitor
     * only while updateScreenListener finds hasBit(2) true for linkageState, and release always
     * removes it.
     */
    private val screenListener = object : DevicePropProvider.Listener {
        override fun onStart() {
            multiConnector.onMultiScreenStart()
        }

        override fun onStop() {
            multiConnector.onMultiScreenStop()
        }
    }

    override fun init() {
        Logger2.logger.info(TAG, "init")
        trackerManager.addCallback(this)
        multiConnector.attachListeners()
        updateDeviceStatus()
        checkHeadsetUsage()
    }

    /**
     * 远端请求焦点
     */
    override fun requestDeviceFocus(pid: Int, uid: Int, params: Bundle): Bundle {
        // A missing device_type falls back to OTHER. Only HEADSET requests reach multiConnector;
        // every other type gets ResultFactory.createResult(5). Disconnect, release and device-info
        // queries use the same dispatch.
        val deviceTypeString = params.getString("device_type", DeviceType.OTHER.typeName)
        Logger2.logger.info(
            TAG,
            "Remote request device focus, deviceType:$deviceTypeString $pid, $uid"
        )
        return when (DeviceType.getDeviceType(deviceTypeString)) {
            DeviceType.HEADSET -> multiConnector.onUnsupportedRequest(pid, uid, params)
            else -> ResultFactory.createResult(5)
        }
    }

    /**
     * 保存设备参数
     */
    override fun setDeviceParams(params: Bundle) {
        multiConnector.onDeviceIdRemoved(params)
    }

    /**
     * 获取设备参数
     */
    override fun getDeviceParams(params: Bundle): Bundle = multiConnector.onAvailableDeviceDiscover(params)

    /**
     * 断开连接
     */
    override fun onOtherDeviceDisconnected(pid: Int, uid: Int, params: Bundle): Bundle {
        val deviceTypeString = params.getString("device_type", DeviceType.OTHER.typeName)
        Logger2.logger.info(
            TAG,
            "onOtherDeviceDisconnected, deviceType:$deviceTypeString, pid:$pid, uid:$uid"
        )

        return when (DeviceType.getDeviceType(deviceTypeString)) {
            DeviceType.HEADSET -> multiConnector.onOtherDeviceDisconnected(pid, uid, params)
            else -> ResultFactory.createResult(5)
        }
    }

    /**
     * 远端请求音频焦点
     */
    override fun requestAudioFocus(pid: Int, uid: Int, params: Bundle): Bundle {
        Logger2.logger.info(TAG, "requestAudioFocus")
        val type = params.getInt("type")
        val result = singleConnector.handleRecommendRequest(pid, uid, params)
        // A result bundle without result_code is reported as 1 in the statistics event, and the
        // bundle is returned as received.
        val resultCode = result.getInt("result_code", 1)

        AudioLinkageStatisticsEvent.uploadAudioLinkageEvent(type, AppUtils.getPackageNameForUid(uid), resultCode)
        return result
    }

    /**
     * 主动释放焦点
     */
    override fun releaseDeviceFocus(pid: Int, uid: Int, params: Bundle): Bundle {
        val deviceTypeName = params.getString("device_type", DeviceType.OTHER.typeName)
        Logger2.logger.info(
            TAG,
            "Remote request release device focus, deviceType:$deviceTypeName, pid:$pid, uid:$uid"
        )

        return when (DeviceType.getDeviceType(deviceTypeName)) {
            DeviceType.HEADSET -> multiConnector.onRemoteReleaseFocus(pid, uid, params)
            else -> ResultFactory.createResult(5)
        }
    }

    override fun removeDevice(address: String) {
        multiConnector.setHeadsetActive(address)
    }


    /**
     * 远端设备查询当前联动状态
     */
    override fun queryState(params: Bundle): Bundle = multiConnector.onUseStateChanged(params)

    /**
     * 远端设备查询设备信息
     */
    override fun queryDeviceInfo(params: Bundle): Bundle {
        val deviceTypeString = params.getString("device_type", DeviceType.OTHER.typeName)
        return when (DeviceType.getDeviceType(deviceTypeString)) {
            DeviceType.HEADSET -> multiConnector.onPeerDeviceChanged(params)
            else -> ResultFactory.createResult(5)
        }
    }

    override fun updateLevel(isCallOrMusicLevelChange: Boolean, callLevel: Int, musicLevel: Int) {
        multiConnector.onPeerFocusChanged(isCallOrMusicLevelChange, callLevel, musicLevel)
    }

    override fun onLinkageDeviceChanged() {
        Logger2.logger.debug(TAG, "onLinkageDeviceChanged")
        updateDeviceStatus()
        checkHeadsetUsage()
    }

    /**
     * 手机通话变化
     */
    // 0 means succeed
    override fun applyMode(isCallOrMusic: Boolean, openOrClose: Int, mode: Int) {
        // For calls, the multi-connection path is tried first, and a non-zero code falls back to
        // singleConnector, whose code is then reported; for music, only multiConnector is asked.
        // Example: multi returns 3 and single returns 0, so 0 is uploaded with event type 0.
        var resultCode = if (isCallOrMusic) {
            multiConnector.onCallStateChanged(true, openOrClose, mode).let { code ->
                if (code != 0) {
                    singleConnector.onPhoneRequestCallFocus(true, openOrClose, mode)
                } else {
                    code
                }
            }
        } else {
            multiConnector.onCallStateChanged(false, openOrClose, mode)
        }

        AudioLinkageStatisticsEvent.uploadAudioLinkageEvent(0, AppUtils.getCurrentPackageName(), resultCode)
    }

    /**
     * 手机请求获取音频焦点的结果
     */
    override fun getLevel(): Int {
        // Reported as statistics event type 3, against 0 for applyMode and the request's own type
        // for requestAudioFocus.
        val resultCode = multiConnector.onMusicFocusRequest()
        Logger2.logger.info(TAG, "phone request music focus resultCode: $resultCode")
        AudioLinkageStatisticsEvent.uploadAudioLinkageEvent(3, AppUtils.getCurrentPackageName(), resultCode)
        return resultCode
    }

    override fun reset() {
        multiConnector.onFocusReleased()
    }


    fun updateScreenListener() {
        // Only called from updateDeviceStatus right after linkageState changes, so registration
        // follows that value.
        if (linkageState.hasBit(2)) {
            multiScreenMonitor.addListener(screenListener)
        } else {
            multiScreenMonitor.removeListener(screenListener)
        }
    }

    fun checkHeadsetUsage() {
        // 是否有耳机支持多连接联动，且使用中
        var useMultiLinkageHeadset = false
        var headsetConnected = false
        var watchConnected = false

        // 多连接版本、耳机使用中、手表连接中，才需要保活
        for (device in devicesManagerUsecase.getDevices()) {
            // Devices without linkage support are skipped entirely. A connected, in-use
            // multi-connect headset enables keep-alive at once. Any other connected headset only
            // counts toward the headset-plus-watch pair, which is checked after each device.
            // Example: a connected watch followed by a connected non-multi headset sets both flags
            // on the second device, so keep-alive turns on.
            if (!device.isSupportDeviceLinkage) {
                continue
            }
            if (device.deviceType == DeviceType.HEADSET && device.isConnected) {
                Logger2.logger.info(TAG, "${AddressMasker.maskName(device.deviceName)} use state: ${device.isUsing}")
                if (device.isMultiConnectLinkageVersion && device.isUsing) {
                    useMultiLinkageHeadset = true
                    break
                }
                headsetConnected = true
            } else if (device.deviceType == DeviceType.WATCH && device.isConnected) {
                watchConnected = true
            }
            if (headsetConnected && watchConnected) {
                useMultiLinkageHeadset = true
                break
            }
        }

        // A false result switches keep-alive off, so each call replaces the previous decision
        // rather than only turning it on.
        keepAliveManager.setAlwaysAlive(useMultiLinkageHeadset)
    }

    override fun release() {
        Logger2.logger.info(TAG, "release")
        // Track type 0 and linkageState 0 are set together, and keep-alive is switched off before
        // the callback is removed.
        trackerManager.onTrackTypeChanged(0)
        linkageState = 0
        keepAliveManager.setAlwaysAlive(false)
        trackerManager.removeCallback(this)
        multiScreenMonitor.removeListener(screenListener)
    }

    fun updateDeviceStatus() {
        val devices = devicesManagerUsecase.getDevices()

        // Watches must support linkage and be connected, but headsets here only need linkage
        // support; connection matters only for the multi-connect subset below.
        val connectedWatch = devices.filter { it.deviceType == DeviceType.WATCH }
            .filter { it.isSupportDeviceLinkage }
            .filter { it.isConnected }

        val headset = devices.filter { it.deviceType == DeviceType.HEADSET }
            .onEach {
                Logger2.logger.debug(
                    TAG, "mac: ${AddressMasker.maskAddress(it.macAddress)}, " +
                            "connectState:${it.isConnected}, useState:${it.isUsing}, " +
                            "supportLinkage:${it.isSupportDeviceLinkage}, " +
                            "multiLinkageVersion:${it.isMultiConnectLinkageVersion}"
                )
            }
            .filter { it.isSupportDeviceLinkage }

        val deviceSupportMultiLinkage = headset.filter { it.isMultiConnectLinkageVersion }
        val headsetMultiConnect = deviceSupportMultiLinkage.filter { it.isConnected && it.isUsing }

        // Flags are set through BitUtils.select with 1 and 2. A connected watch plus any linkage
        // headset selects 1. A connected, in-use multi-connect headset with audio switching
        // available selects both 1 and 2, even when no watch is present.
        var supportType = 0
        if (connectedWatch.isNotEmpty() && headset.isNotEmpty()) supportType =
            BitUtils.select(supportType, 1)

        // 耳机版本支持多连接，且耳机连接并使用中
        if (headsetMultiConnect.isNotEmpty() && APPFeatureUtils.isAudioSwitchAvailable) {
            supportType = BitUtils.select(BitUtils.select(supportType, 1), 2)
        }

        // 设备状态变化，对保活的操作
        if (linkageState != supportType) {
            trackerManager.onTrackTypeChanged(supportType)
            linkageState = supportType

            // 更新监听器
            updateScreenListener()
        }
    }

    companion object {
        private const val TAG = "LinkageProcessor"
    }
}
