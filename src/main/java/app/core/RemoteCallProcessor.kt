/*
 * Dispatches binder transaction codes from other processes to the linkage, paired-device and agent
 * managers, and returns a Bundle result. handleTransact reads the caller's pid and uid, clears the
 * calling identity, then routes by the bits in MSG_TYPE_MASK to the request, notify or
 * inner-notify handlers, with code 0 registering a callback; identity is restored in finally.
 * Request and notify handlers mostly answer null params with ResultFactory.create(2) and otherwise
 * return the manager's Bundle unchanged. The inner device handlers resolve the caller's package,
 * notify that package's device observer and reply with an empty Bundle. Unrecognised codes at
 * every level log a warning and return ResultFactory.create(5).
 */
package app.core

import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import app.core.Logger2.Companion.forest

/**
 * Implements CoreDeviceManager through handleTransact and registerAgent. It keeps no mutable state
 * of its own, only the three managers it forwards to.
 */
class RemoteCallProcessor(
    private val linkageManager: LinkageManagerApi,
    private val pairedDeviceManager: PairedDeviceManagerApi,
    private val agentManager: AgentManager
) :
    app.core.CoreDeviceManager {

    private val TAG = "RemoteCallProcessor"

    companion object {
        /**
         * Checked before masking, because 0 masks to 0, which matches no family.
         */
        private const val CODE_FIRST_INIT = 0
        /**
         * Bits 16 to 19 pick the message family. For example, 0x1000A and 0xf0000 gives 0x10000,
         * which is a request.
         */
        private const val MSG_TYPE_MASK = 0xf0000
        private const val MSG_REQUEST = 0x10000
        private const val MSG_NOTIFY = 0x20000
        private const val MSG_INNERNOTIFY = 0x30000

        /**
         * Request codes run from 0x10001 to 0x1000B. 0x10004 has no constant here and so falls to
         * the default branch.
         */
        private const val CODE_REQUEST_DEVICES = 0x10001
        private const val CODE_DEVICE_METHOD_CALL = 0x10002
        private const val CODE_REQUEST_PAIRED_DEVICES = 0x10003
        private const val CODE_REQUEST_FROM_PEER = 0x10005
        private const val CODE_REQUEST_QUERY = 0x10006
        private const val CODE_REQUEST_LINKAGE = 0x10007
        private const val CODE_REQUEST_DEVICE_STATE = 0x10008
        private const val CODE_REQUEST_CAPSULE_STATE = 0x10009
        private const val CODE_REQUEST_IS_CAPSULE_SHOW = 0x1000A
        private const val CODE_CAN_QUERY_LINKAGE = 0x1000B

        private const val CODE_NOTIFY_EAR_STATE_CHANGE = 0x20002
        private const val CODE_NOTIFY_ACCOUNT_STATE_CHANGE = 0x20003
        private const val CODE_NOTIFY_PAIRED_DEVICE_ACTION = 0x20004
        private const val CODE_NOTIFY_DEVICE_RELATED_CHANGED = 0x20005
        private const val CODE_NOTIFY_DEVICE_ACTION = 0x20006
        private const val CODE_NOTIFY_EVENT = 0x20007
        private const val CODE_SET_STATE = 0x20008
        private const val CODE_NOTIFY_PAIRED_DEVICE = 0x20009
        private const val CODE_NOTIFY_TYPE = 0x2000B

        private const val CODE_INNER_INIT = 0x30001
        private const val CODE_INNER_DEVICE_REMOVED = 0x30002
        private const val CODE_INNER_DEVICE_ADDED = 0x30005
        private const val CODE_INNER_DEVICE_CONNECTION_UPDATED = 0x30006
        private const val CODE_INNER_DEVICE_UPDATED = 0x30007
    }

    override fun handleTransact(code: Int, params: Bundle?): Bundle {
        // Used only for the log line. The second argument is the text used when the table has no
        // entry for this code.
        val codeName = DeviceTypeMap.codeNames().get(code, "undefine $code")
        forest.iWithTag(TAG, "Receive code:$codeName, pid ${Binder.getCallingPid()}")
        // pid and uid are read before clearCallingIdentity because afterwards Binder reports this
        // process's own identity instead of the caller's.
        val pid = Binder.getCallingPid()
        val uid = Binder.getCallingUid()
        var result: Bundle
        var codeType = code and MSG_TYPE_MASK
        // Manager calls below run under this process's identity. The token must go back to
        // restoreCallingIdentity, which the finally block does so that an exception from a handler
        // still restores it.
        val identity = Binder.clearCallingIdentity()
        try {
            if (code == CODE_FIRST_INIT) {
                result = registerCallback(params, pid, uid, true)
            } else {
                when (codeType) {
                    MSG_REQUEST -> {
                        result = handleRequestCode(code, params, pid, uid)
                    }
                    MSG_NOTIFY -> {
                        result = handleNotifyRequest(code, params, pid, uid)
                    }
                    MSG_INNERNOTIFY -> {
                        result = handleInnerNotify(code, params, pid, uid)
                    }
                    else -> {
                        forest.mW(TAG, "don't define this code type")
                        // Family bits outside the three known values, for example 0x40001, end
                        // here with result 5.
                        result = ResultFactory.create(5)
                    }
                }
            }
            return result
        } finally {
            Binder.restoreCallingIdentity(identity)
        }
    }

    /**
     * Selects the request handler by the exact code. Only the family was checked by the caller, so
     * a code can pass that check and still land in the default branch here.
     */
    private fun handleRequestCode(code: Int, params: Bundle?, pid: Int, uid: Int): Bundle {
        return when (code) {
            CODE_REQUEST_DEVICES -> {
                val result = handleDevicesRequest(params, false)
                result
            }
            CODE_DEVICE_METHOD_CALL -> {
                val result = handleMethodCall(pid, uid, params)
                result
            }
            CODE_REQUEST_PAIRED_DEVICES -> {
                val result = handleDevicesRequest(params, true)
                result
            }
            // The state and capsule queries ignore params and return the linkage manager's Bundle
            // directly, with no null check needed.
            CODE_REQUEST_DEVICE_STATE -> {
                getDeviceState()
            }
            CODE_REQUEST_CAPSULE_STATE -> {
                getCapsuleState()
            }
            CODE_CAN_QUERY_LINKAGE -> {
                handleQueryLinkage(params)

            }
            CODE_REQUEST_FROM_PEER -> {
                val result = handleRequestFromPeer(params, pid, uid)
                result
            }
            CODE_REQUEST_QUERY -> {
                val result = handleRequestQuery(params, pid, uid)
                result
            }
            CODE_REQUEST_IS_CAPSULE_SHOW -> {
                isCapsuleShow()
            }
            CODE_REQUEST_LINKAGE -> {
                handleLinkageRequest(params)
            }
            else -> {
                forest.mW(TAG, "don't define this request code type")
                ResultFactory.create(5)
            }
        }
    }


    /**
     * Every notify handler needs params. Most pass them to linkageManager, while the bind, unbind
     * and invalid-bound cases go to pairedDeviceManager.
     */
    private fun handleNotifyRequest(code: Int, params: Bundle?, pid: Int, uid: Int): Bundle {
        return when (code) {
            CODE_NOTIFY_EVENT -> {
                val result = handleNotifyEvent(params)
                result
            }
            CODE_NOTIFY_DEVICE_RELATED_CHANGED -> {
                val result = handleDeviceRelatedChanged(params)
                result

            }
            CODE_NOTIFY_PAIRED_DEVICE_ACTION -> {
                val result = handlePairedDeviceAction(params)
                result
            }
            CODE_NOTIFY_DEVICE_ACTION -> {
                val result = handleDeviceAction(params)
                result
            }
            CODE_NOTIFY_PAIRED_DEVICE -> {
                val result = handlePairedDeviceNotify(params)
                result
            }
            CODE_NOTIFY_EAR_STATE_CHANGE -> {
                val result = handleEarStateChanged(params)
                result
            }
            CODE_NOTIFY_ACCOUNT_STATE_CHANGE -> {
                val result = handleNotifyAccount(params)
                result
            }
            CODE_NOTIFY_TYPE -> {
                val result = handleNotifyType(params, pid, uid)
                result
            }
            CODE_SET_STATE -> {
                val result = handleSetState(params)
                result
            }
            else -> {
                forest.mW(TAG, "don't define this notify code type")
                ResultFactory.create(5)
            }
        }
    }

    private fun handleInnerNotify(code: Int, params: Bundle?, pid: Int, uid: Int): Bundle {
        // Resolves the calling package from the uid captured before identity was cleared. The
        // device handlers accept a null package and then skip the observer lookup.
        val packageName = uid.let { AppUtils.getPackageNameForUid(it) }
        return when (code) {
            //添加设备
            CODE_INNER_DEVICE_ADDED -> {
                val result = handleDeviceAdded(params, packageName)
                result
            }
            //更新设备
            CODE_INNER_DEVICE_UPDATED -> {
                val result = handleDeviceUpdated(params, packageName)
                result
            }
            CODE_INNER_DEVICE_CONNECTION_UPDATED -> {
                val result = handleDeviceConnectionUpdated(params, packageName)
                result
            }
            //移除设备
            CODE_INNER_DEVICE_REMOVED -> {
                val result = handleDeviceRemoved(params, packageName)
                result
            }
            CODE_INNER_INIT -> {
                val result = handleInnerInit(params, pid, uid)
                result
            }
            else -> {
                forest.mW(TAG, "don't define this inner notify code type")
                ResultFactory.create(5)
            }
        }
    }

    private fun handleDeviceAction(params: Bundle?): Bundle {
        if (params == null) {
            forest.mE(TAG, "Param is null when handle related device changed.")
            return ResultFactory.create(2)
        }
        // The manager's Bundle is returned to the caller as is, with no check or wrapping.
        val result = linkageManager.deviceRequest(params)
        return result
    }

    private fun handlePairedDeviceAction(params: Bundle?): Bundle {
        if (params == null) {
            forest.mE(TAG, "Param is null when handle related device changed.")
            return ResultFactory.create(2)
        }
        val result = pairedDeviceManager.onBindDevice(params)
        return result
    }

    private fun handleDeviceRelatedChanged(params: Bundle?): Bundle {
        if (params == null) {
            forest.mE(TAG, "Param is null when handle related device changed.")
            return ResultFactory.create(2)
        }
        val result = pairedDeviceManager.onUnbindDevice(params)
        return result
    }

    /**
     * Unlike the other notify handlers, it returns result 0 itself after onLinkageCommand, because
     * that call's own outcome is not used.
     */
    private fun handleSetState(params: Bundle?): Bundle {
        if (params == null) {
            return ResultFactory.create(2)
        }
        linkageManager.onLinkageCommand(params)
        return ResultFactory.create(0)
    }

    private fun handlePairedDeviceNotify(params: Bundle?): Bundle {
        if (params == null) {
            forest.mE(TAG, "Param is null when handle related device changed.")
            return ResultFactory.create(2)
        }
        val result = pairedDeviceManager.onInvalidBoundStatus(params)
        return result
    }

    private fun handleNotifyType(params: Bundle?, pid: Int, uid: Int): Bundle {
        if (params == null) {
            return ResultFactory.create(2)
        }
        // One of the handlers that also passes the caller's pid and uid on to the manager.
        val result = linkageManager.onOtherDeviceDisconnected(pid, uid, params)
        return result
    }

    private fun handleNotifyAccount(params: Bundle?): Bundle {
        if (params == null) {
            forest.mE(TAG, "Param is null when handle related device changed.")
            return ResultFactory.create(2)
        }
        val result = linkageManager.updateCapsule(params)
        return result
    }

    /**
     * isPaired is true only for CODE_REQUEST_PAIRED_DEVICES. Null params and a null result from
     * requestDevices both fall through to the same error log and result 2.
     */
    private fun handleDevicesRequest(params: Bundle?, isPaired: Boolean): Bundle {
        if (params != null) {
            val result = linkageManager.requestDevices(params, isPaired)
            if (result != null) {
                return result
            }
        }
        forest.mE(TAG, "Params is null when request devices.")
        return ResultFactory.create(2)
    }

    private fun handleQueryLinkage(params: Bundle?): Bundle {
        if (params == null) {
            return ResultFactory.create(2)
        }
        val result = linkageManager.getLinkageInfo(params)
        return result
    }

    private fun handleNotifyEvent(params: Bundle?): Bundle {
        if (params == null) {
            return ResultFactory.create(2)
        }
        val result = linkageManager.onAvailableDeviceArrived(params)
        return result
    }

    private fun handleRequestFromPeer(params: Bundle?, pid: Int, uid: Int): Bundle {
        if (params == null) {
            return ResultFactory.create(2)
        }
        // Passes the caller's pid and uid along with params, as handleRequestQuery does.
        val result = linkageManager.invokeLinkageAction(pid, uid, params)
        return result
    }

    private fun handleLinkageRequest(params: Bundle?): Bundle {
        if (params == null) {
            return ResultFactory.create(2)
        }
        val result = linkageManager.showCapsule(params)
        return result
    }

    private fun handleEarStateChanged(params: Bundle?): Bundle {
        if (params == null) {
            forest.mE(TAG, "Params is null when in ear state change.")
            return ResultFactory.create(2)
        }
        val result = linkageManager.onRequestLinkage(params)
        return result
    }

    private fun handleRequestQuery(params: Bundle?, pid: Int, uid: Int): Bundle {
        if (params == null) {
            return ResultFactory.create(2)
        }
        val result = linkageManager.requestAudioFocus(pid, uid, params)
        return result
    }

    /**
     * Registers an agent binder without going through a transaction code. A null binder or package
     * logs and returns without registering. Otherwise the calling pid is registered with null
     * params and itself set to true.
     */
    override fun registerAgent(agent: IBinder?, pkg: String?) {
        if (agent == null) {
            forest.iWithTag(TAG, "binder is null!")
            return
        }
        if (pkg == null) {
            forest.iWithTag(TAG, "package is null!")
            return
        }
        val binder = BinderProxy.Stub.asInterface(agent)
        val pid = Binder.getCallingPid()
        agentManager.onRemoteConnected(pid, binder!!, pkg, null, true)
    }

    /**
     * Like handleDevicesRequest, null params and a null manager result both give result 2, but
     * here nothing is logged.
     */
    private fun handleMethodCall(pid: Int, uid: Int, params: Bundle?): Bundle {
        if (params != null) {
            val result = linkageManager.handleLinkageRequest(pid, uid, params)
            if (result != null) {
                return result
            }
        }
        return ResultFactory.create(2)
    }

    private fun getDeviceState(): Bundle {
        return linkageManager.getUserStatement()
    }

    private fun getCapsuleState(): Bundle {
        return linkageManager.hideCapsule()
    }

    private fun isCapsuleShow(): Bundle {
        forest.iWithTag(TAG, "handleIsCapsuleShow")
        return linkageManager.isCapsuleShow()
    }

    /**
     * Shared by code 0 (itself true) and the inner init (itself false). It reads the binder stored
     * under "callback", wraps it, and registers it with the caller's pid, package and the whole
     * params Bundle. It returns 0 once registered, or 2 when params or the binder is missing.
     */
    private fun registerCallback(params: Bundle?, pid: Int, uid: Int, itself: Boolean): Bundle {
        if (params == null) {
            return ResultFactory.create(2)
        }
        val bdr = params.getBinder("callback")

        if (bdr == null) {
            forest.iWithTag(TAG, "binder is null!")
            return ResultFactory.create(2)
        }
        val binder = BinderProxy.Stub.asInterface(bdr)
        val pkg = AppUtils.getPackageNameForUid(uid)
        agentManager.onRemoteConnected(pid, binder!!, pkg, params, itself)

        return ResultFactory.create(0)
    }

    /**
     * Logs the pid first, then logs and returns 2 on null params. Otherwise it hands off to
     * registerCallback with itself set to false.
     */
    private fun handleInnerInit(params: Bundle?, pid: Int, uid: Int): Bundle {
        forest.iWithTag(TAG, "device app sdk inner init, pid:$pid")

        if (params == null) {
            forest.iWithTag(TAG, "params is null for inner init")
            return ResultFactory.create(2)
        }
        return registerCallback(params, pid, uid, false)
    }

    /**
     * A missing or blank deviceId ends early. Otherwise the calling package's observer, if one
     * exists, gets onDeviceAdded. Both paths reply with an empty Bundle rather than a
     * ResultFactory code.
     */
    private fun handleDeviceAdded(params: Bundle?, pkg: String?): Bundle {
        val deviePid = params?.getString("deviceId")
        forest.iWithTag(TAG, "device added, $deviePid")
        if (deviePid.isNullOrBlank()) {
            forest.iWithTag(TAG, "id null or empty")
            return Bundle()
        }
        val agent = pkg?.let { agentManager.getDeviceObserver(it) }
        agent?.onDeviceAdded(deviePid)
        return Bundle()
    }

    /**
     * Same flow as handleDeviceAdded, but the observer gets onDeviceUpdated.
     */
    private fun handleDeviceUpdated(params: Bundle?, pkg: String?): Bundle {
        val deviceId = params?.getString("deviceId")

        forest.iWithTag(TAG, "device updated, $deviceId")
        if (deviceId.isNullOrBlank()) {
            forest.iWithTag(TAG, "id null or empty")
            return Bundle()
        }

        val agent = pkg?.let { agentManager.getDeviceObserver(it) }
        agent?.onDeviceUpdated(deviceId)
        return Bundle()
    }

    /**
     * Only logs the device id and connection state. No observer is called and the reply is an
     * empty Bundle.
     */
    private fun handleDeviceConnectionUpdated(params: Bundle?, pkg: String?): Bundle {
        val deviceId = params?.getString("deviceId")
        val connectionState = params?.getString("deviceConnectionState")
        forest.iWithTag(TAG, "device connection updated, $deviceId, $connectionState")
        return Bundle()
    }

    /**
     * deviceId may hold several ids joined by '|'. For example, "a|b" calls onDeviceRemoved twice,
     * once per id, with the same flag and package. Bundle.getBoolean reads false when the key is
     * absent, so the flag is null only when params is null, and then the id list is null too and
     * the method returns early.
     */
    private fun handleDeviceRemoved(params: Bundle?, pkg: String?): Bundle {
        val deviceId = params?.getString("deviceId")
        val isAcccountExit = params?.getBoolean("isAccountExit")
        val removedDiviceIds: List<String>? =
            deviceId?.let { it.split("|") }
        forest.iWithTag(
            TAG,
            "device removed: $removedDiviceIds" + "  isAccountExit = $isAcccountExit"
        )
        // An empty deviceId string splits into a single empty id, so it passes this check and
        // reaches the observer.
        if (removedDiviceIds.isNullOrEmpty()) {
            forest.iWithTag(TAG, "device id list is null")
            return Bundle()
        }
        for (id in removedDiviceIds) {
            isAcccountExit?.let {
                val agent = pkg?.let { agentManager.getDeviceObserver(it) }
                agent?.onDeviceRemoved(id, it, pkg)
            }
        }
        return Bundle()
    }
}
