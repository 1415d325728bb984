/*
 * Binds to the device manager service in the com.oplus.linker package and exposes its device
 * queries, controls and change events through DeviceServiceApi. Each remote call goes through
 * runOrBindService, which either runs it at once on a live binder or queues it in pendingCallbacks
 * and starts a single bind. onServiceConnected then registers the shared remote listener again and
 * drains the queue on SharedExecutor. Remote records arrive as SynergyDeviceInfoInternal and are
 * mapped to SynergyDeviceInfo before reaching callers, with a reverse mapping for sending devices
 * back. Binder death, disconnection and close clear the service reference, so the next call binds
 * again.
 */
package app.core

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.DeadObjectException
import android.os.IBinder
import android.os.RemoteException
import android.provider.Settings
import com.oplus.padconnect.devicecenter.device.DevicePropertyInternal
import com.oplus.linker.devicemanager.device.SynergyDeviceInfoInternal
import java.util.NoSuchElementException
import java.util.concurrent.CopyOnWriteArrayList

class DeviceServiceClient(private val context: Context, index: Int) : DeviceServiceApi {

    companion object {
        /**
         * Asks DeviceServiceApi.isServiceAvailable about the same component that runOrBindService
         * binds to; the result is only logged and returned, and no bind is started.
         */
        fun isRemoteAvailable(context: Context): Boolean {
            val result = DeviceServiceApi.isServiceAvailable(
                context, ComponentName(
                    "com.oplus.linker",
                    "com.oplus.linker.devicemanager.DeviceManagerService",
                )
            )
            Logger2.debug("OpDeviceServiceClient", "isRemoteAvailable: $result")
            return result
        }
    }

    /**
     * The index keeps the log lines of several client instances apart.
     */
    private val tag = "OpDeviceServiceClient-$index"
    /**
     * Actions waiting for a connection; they run on SharedExecutor after onServiceConnected, the
     * list is then cleared, and close drops any that are still queued.
     */
    private val pendingCallbacks = CopyOnWriteArrayList<() -> Unit>()
    /**
     * Set only in onServiceConnected and cleared on disconnect, binder death and close;
     * runOrBindService and isServiceBound decide from it.
     */
    private var service: DeviceManagerBinder? = null
    /**
     * Stops repeated bindService calls: runOrBindService binds only while this is false and sets
     * it to true first.
     */
    private var bound = false
    /**
     * Linked to the service binder after each connection, so the death of the remote process
     * triggers onBinderDied.
     */
    private val deathRecipient = IBinder.DeathRecipient {
            onBinderDied()
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
            Logger2.info(tag, "onServiceConnected")
            bound = false
            service = DeviceManagerBinder.Stub.asInterface(iBinder)
            // A new binder holds no earlier registrations, so the remote listener is registered on
            // this thread before the queued actions start on the executor.
            reRegisterRemoteListenerIfNeeded()
            // A DeadObjectException stops only the action that threw it; the remaining queued
            // actions still run.
            SharedExecutor.getInstance().execute {
                pendingCallbacks.forEach {
                    try {
                        it.invoke()
                    } catch (deadObjectException: DeadObjectException) {
                        Logger2.error(tag, "init success callback DeadObjectException")
                    }
                }
                pendingCallbacks.clear()
            }
            try {
                // linkToDeath throws RemoteException when the remote process is already dead; that
                // case is only logged.
                service?.asBinder()?.linkToDeath(deathRecipient, 0)
            } catch (e: RemoteException) {
                Logger2.error(tag, "linkToDeath RemoteException")
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            Logger2.info(tag, "onServiceDisconnected")
            // With service null, the next runOrBindService call queues its action and binds again.
            service = null
            bound = false
        }
    }

    private val deviceChangeListeners = CopyOnWriteArrayList<DeviceChangeListener>()
    /**
     * A single remote listener is registered for this client and passes each event to every local
     * listener; the incoming list is mapped separately for each listener, so each one gets its own
     * SynergyDeviceInfo list.
     */
    private val remoteListener = object : DeviceInfoObserver.Listener() {
        override fun onDeviceInfoAdd(deviceInfoListInternal: List<SynergyDeviceInfoInternal>) {
            Logger2.debug(tag, "onDeviceInfoAdd: $deviceInfoListInternal")
            deviceChangeListeners.forEach { listener ->
                listener.onAdded(deviceInfoListInternal.map { info -> toDeviceInfo(info) })
            }
        }

        override fun onDeviceInfoUpdate(deviceInfoListInternal: List<SynergyDeviceInfoInternal>) {
            Logger2.debug(tag, "onDeviceInfoUpdate: $deviceInfoListInternal")
            deviceChangeListeners.forEach { listener ->
                listener.onUpdated(deviceInfoListInternal.map { info -> toDeviceInfo(info) })
            }
        }

        override fun onDeviceInfoRemove(deviceInfoListInternal: List<SynergyDeviceInfoInternal>) {
            Logger2.debug(tag, "onDeviceInfoRemove: $deviceInfoListInternal")
            deviceChangeListeners.forEach { listener ->
                listener.onRemoved(deviceInfoListInternal.map { info -> toDeviceInfo(info) })
            }
        }
    }

    /**
     * Runs on a binder thread when the service process dies. Resetting service and bound lets the
     * next call rebind, and every local listener gets onRenamed with the service's package and
     * class names.
     */
    private fun onBinderDied() {
        Logger2.info(tag, "DeathRecipient binderDied")
        service = null
        bound = false
        deviceChangeListeners.forEach {
            it.onRenamed("com.oplus.linker", "com.oplus.linker.devicemanager.DeviceManagerService")
        }
    }

    override fun getDeviceList(callback: DeviceListCallback) {
        // With the feature off, the callback gets an empty list at once and no bind happens.
        if (!isOpSynergyEnabled()) {
            callback.onResult(emptyList())
            return
        }
        runOrBindService {
            Logger2.debug(tag, "getDeviceList $callback")
            // The answer arrives asynchronously: a device list goes to onResult after mapping, and
            // a status code goes to onError with an empty message.
            service?.getDeviceList(object : IDeviceInfoCallback.Stub() {
                override fun onDevicesChanged(deviceInfoListInternal: List<SynergyDeviceInfoInternal>) {
                    Logger2.debug(tag, "getDeviceList onResult: $callback $deviceInfoListInternal")
                    callback.onResult(deviceInfoListInternal.map { info -> toDeviceInfo(info) })
                }

                override fun onStatusChanged(status: Int) {
                    Logger2.error(tag, "getDeviceList onError: $callback $status")
                    callback.onError(status, "")
                }
            })
        }
    }

    override fun getDeviceListWithIds(
        deviceIds: List<String>?,
        callback: DeviceListCallback,
    ) {
        if (!isOpSynergyEnabled()) {
            callback.onResult(emptyList())
            return
        }
        runOrBindService {
            Logger2.debug(tag, "getDeviceListWithIds")
            // deviceIds is passed to the service unchanged, including null.
            service?.getDeviceListWithIds(deviceIds, object : IDeviceInfoCallback.Stub() {
                override fun onDevicesChanged(deviceInfoListInternal: List<SynergyDeviceInfoInternal>) {
                    Logger2.debug(tag, "getDeviceListWithIds onResult: $deviceInfoListInternal")
                    callback.onResult(deviceInfoListInternal.map { info -> toDeviceInfo(info) })
                }

                override fun onStatusChanged(status: Int) {
                    Logger2.error(tag, "getDeviceListWithIds onError: $status")
                    callback.onError(status, "")
                }
            })
        }
    }

    override fun jumpToDetailPanel(deviceId: String, operatePhase: Int) {
        // Unlike the list queries, this runs whatever isOpSynergyEnabled returns, and nothing
        // reports back to the caller.
        runOrBindService {
            Logger2.debug(tag, "jumpToDetailPanel $deviceId, $operatePhase")
            service?.jumpToDetailPanel(deviceId, operatePhase)
        }
    }

    fun controlDevice(
        deviceId: String,
        deviceType: Int,
        propertyId: String,
        value: String,
    ) {
        runOrBindService {
            Logger2.debug(tag, "ctrlDevice $deviceId, $deviceType, $propertyId, $value")
            service?.controlDevice(deviceId, deviceType, propertyId, value)
        }
    }

    override fun queryDeviceState(deviceId: String, deviceType: Int, callback: ControlCallback) {
        runOrBindService {
            Logger2.debug(tag,"inOpDeviceServiceClient")
            service?.queryDeviceState(deviceId, deviceType, object : ControlCallbacks.ResultCallback() {
                override fun onResultCode(resultCode: Int) {
                    Logger2.debug(tag, "Result code is $resultCode")
                    // Only codes 0 and 1 reach the caller, 0 with the message "success" and 1 with
                    // an empty one; any other code is only logged.
                    when (resultCode) {
                        0 -> {
                            callback.onResult(resultCode, "success")
                        }
                        1 -> {
                            callback.onResult(resultCode, "")
                        }
                    }
                }
            })
        }
    }

    override fun registerDeviceChangeListener(callback: DeviceChangeListener) {
        Logger2.debug(tag, "registerDeviceChangeListener $callback, list: $deviceChangeListeners")
        // A listener that is already present is ignored. A new one is stored even when the feature
        // is off, so reRegisterRemoteListenerIfNeeded picks it up after a later connection.
        if (!deviceChangeListeners.contains(callback)) {
            deviceChangeListeners.add(callback)
            if (!isOpSynergyEnabled()) {
                return
            }
            runOrBindService {
                service?.registerDeviceChangeListener(remoteListener)
            }
        }
    }

    override fun unregisterDeviceChangeListener() {
        Logger2.debug(tag, "unRegisterDeviceChangeListener local remote")
        // Takes no argument: all local listeners are dropped, then the remote listener is removed
        // from the service unless the feature is off.
        deviceChangeListeners.clear()
        if (!isOpSynergyEnabled()) {
            return
        }
        runOrBindService {
            service?.unregisterDeviceChangeListener(remoteListener)
        }
    }

    fun notifyDeviceCenterState(isShow: Boolean, deviceIds: List<String>) {
        if (!isOpSynergyEnabled()) {
            return
        }
        runOrBindService {
            Logger2.debug(tag, "notifyDeviceCenterState $isShow")
            service?.notifyDeviceCenterState(isShow, deviceIds)
        }
    }

    override fun close() {
        Logger2.debug(tag, "close")
        // unlinkToDeath fails when nothing is linked, and unbindService fails when no bind is
        // active; both are logged and the local state is reset anyway.
        try {
            service?.asBinder()?.unlinkToDeath(deathRecipient, 0)
        } catch (e : NoSuchElementException) {
            Logger2.warn(tag, "unlinkToDeath exception: ${e.message}")
        }
        try {
            context.unbindService(serviceConnection)
        } catch (e : IllegalArgumentException) {
            Logger2.warn(tag, "unbindService exception: ${e.message}")
        }
        service = null
        pendingCallbacks.clear()
        deviceChangeListeners.clear()
        bound = false
    }

    // Runs the action on a live binder; otherwise queues it and binds the service once.
    private fun runOrBindService(action: () -> Unit) {
        // The binder must be alive and must also answer a ping; if either check fails, or there is
        // no service yet, the action is queued.
        if (this.service?.asBinder()?.isBinderAlive == true && service?.asBinder()?.pingBinder() == true) {
            try {
                action.invoke()
            } catch (e: DeadObjectException) {
                Logger2.error(tag, "callback DeadObjectException")
            }
        } else {
            pendingCallbacks.add(action)
            // Example: three calls made before the connection arrives queue three actions but bind
            // only once, because the first call sets bound.
            if (!bound) {
                bound = true
                val intent = Intent().apply {
                    setClassName(
                        "com.oplus.linker",
                        "com.oplus.linker.devicemanager.DeviceManagerService"
                    )
                }
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
            }
        }
    }

    /**
     * Null strings from the service become fixed defaults, so these SynergyDeviceInfo string fields are
     * never null. If the mapped properties list is not an ArrayList, the cast gives null
     * properties.
     */
    private fun toDeviceInfo(d: SynergyDeviceInfoInternal): SynergyDeviceInfo {
        return SynergyDeviceInfo(
            d.deviceId ?: "",
            d.name ?: "",
            d.icon ?: "",
            d.mac ?: "00:00:00:00:00:00",
            d.productId ?: "",
            d.modelId ?: "",
            d.packageName ?: "com.oplus.linker",
            d.feature,
            d.deviceState,
            d.coordinationType,
            d.deviceType,
            d.deviceProtocol,
            d.properties?.map { p -> toDeviceProperty(p) } as? ArrayList<DeviceProperty>,
            d.wlanMac,
            p2pMac = d.p2pMac,
            btMac = d.btMac,
            wlanIp = d.wlanIp,
            leId = d.leId,
            oafId = d.oafId,
        )
    }

    /**
     * Reverse of toDeviceInfo with no null defaults; each property is tagged with the device's id,
     * and a mapped list that is not an ArrayList gives null properties.
     */
    private fun toSynergyDeviceInfo(d: SynergyDeviceInfo): SynergyDeviceInfoInternal {
        return SynergyDeviceInfoInternal(
            d.id,
            d.name,
            d.icon,
            d.mac,
            d.productId,
            d.modelId,
            d.packageName,
            d.feature,
            d.connectState,
            d.coordinationState,
            d.deviceType,
            d.tvProtocolType,
            d.properties?.map { p -> toDevicePropertyInternal(p, d.id) } as? ArrayList<DevicePropertyInternal>,
            d.wlanMac,
            d.p2pMac,
            d.btMac,
            d.wlanIp,
            d.leId,
            d.oafId,
        )
    }

    /**
     * A null propertyId becomes an empty string; value is passed through as it is.
     */
    private fun toDeviceProperty(p: DevicePropertyInternal): DeviceProperty {
        return DeviceProperty(
            p.propertyId ?: "",
            p.value,
        )
    }

    private fun toDevicePropertyInternal(p: DeviceProperty, deviceId: String): DevicePropertyInternal {
        return DevicePropertyInternal(
            p.propertyId,
            p.value,
            deviceId,
        )
    }

    fun transformTvAssistantDevice(deviceInfoList: List<SynergyDeviceInfo>) {
        // The list is converted to the internal type inside the action, so the conversion happens
        // when the action runs, and it runs whether or not the feature is enabled.
        runOrBindService {
            Logger2.debug(tag, "transformTvAssistantDevice")
            service?.transformTvAssistantDevice(deviceInfoList.map { info -> toSynergyDeviceInfo(info) })
        }
    }

    fun isOpSynergyEnabled(): Boolean {
        // Any host app other than com.heytap.mydevices counts as enabled. That app counts as
        // enabled only when the secure setting is 1, and a missing setting reads as 0; for
        // example, a value of 2 gives false.
        if (context.packageName != "com.heytap.mydevices") {
            return true
        }
        val value =
            Settings.Secure.getInt(context.contentResolver, "settings_opsynergy_has_device", 0)
        Logger2.debug(tag, "settings_opsynergy_has_device: $value")
        return value == 1
    }

    fun reRegisterRemoteListenerIfNeeded() {
        // Called from onServiceConnected; with no local listeners nothing is registered, and a
        // DeadObjectException is logged rather than thrown.
        if (deviceChangeListeners.isNotEmpty()) {
            try {
                Logger2.debug(tag, "reRegisterRemoteListener $remoteListener")
                service?.registerDeviceChangeListener(remoteListener)
            } catch (deadObjectException: DeadObjectException) {
                Logger2.error(tag, "reRegisterRemoteListener DeadObjectException")
            }
        }
    }

    /**
     * True from onServiceConnected until disconnect, binder death or close; while a bind is still
     * in progress it returns false.
     */
    override fun isServiceBound(): Boolean {
        Logger2.debug(tag, "isServiceBound: $service")
        return service != null
    }
}
