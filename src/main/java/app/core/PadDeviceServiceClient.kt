/*
 * Binds to a remote device service over Android IPC and exposes its device list, detail-panel,
 * control and state-query calls through DeviceServiceApi. Every public call goes through
 * runWhenBound, which runs the action at once when the binder is alive and otherwise queues it in
 * pendingCallbacks and starts a single bindService request. When the connection arrives, the
 * remote listener is re-registered if local listeners exist, the queued actions run on the shared
 * executor, and a death recipient is linked. Binder death or close() resets the shared
 * remoteService and binding state. Results coming back over AIDL are mapped from internal types to
 * SynergyDeviceInfo before they reach callers.
 */
package app.core

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.DeadObjectException
import android.os.IBinder
import android.os.RemoteException
import com.oplus.padconnect.devicecenter.device.DevicePropertyInternal
import com.oplus.padconnect.devicecenter.device.SynergyDeviceInfoInternal
import java.util.NoSuchElementException
import java.util.concurrent.CopyOnWriteArrayList

class PadDeviceServiceClient(private val context: Context, id: Int) : DeviceServiceApi {

    /**
     * The log tag carries the instance id so logs from several clients can be told apart.
     */
    private val tag = "PadDeviceServiceClient-$id"
    private var remoteService: ISynergyDeviceService? = null
    /**
     * Holds actions queued while unbound. It is copy-on-write so the executor can iterate while
     * runWhenBound appends, and it is cleared after the actions run or on close.
     */
    private val pendingCallbacks = CopyOnWriteArrayList<() -> Unit>()
    /**
     * Set while a bindService request is outstanding, so repeated calls made while unbound queue
     * their action without binding again. It is reset on connect, disconnect, death and close.
     */
    private var binding = false

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Logger2.d(tag, "onServiceConnected")
            binding = false
            // Wraps the raw IBinder as the service proxy. This must happen before
            // reRegisterIfNeeded and the queued actions, which all go through remoteService.
            remoteService = ISynergyDeviceService.Stub.asInterface(service)

            // Listeners kept locally across a disconnect or death get remoteListener registered on
            // the new binder, so they receive events again.
            reRegisterIfNeeded()
            // Queued actions run on the shared executor, off this callback. A DeadObjectException
            // in one action is logged and the rest still run.
            SharedExecutor.getInstance().execute {
                pendingCallbacks.forEach {
                    try {
                        it.invoke()
                    } catch (e: DeadObjectException) {
                        Logger2.w(tag, "init success callback DeadObjectException")
                    }
                }
                // Clearing after the loop keeps already-run actions from running again on the next
                // connection.
                pendingCallbacks.clear()
            }

            try {
                // Links a death notification so onBinderDied resets state if the remote process
                // dies; a failure to link is only logged.
                remoteService?.asBinder()?.linkToDeath(deathRecipient, 0)
            } catch (e: RemoteException) {
                Logger2.w(tag, "linkToDeath RemoteException")
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Logger2.d(tag, "onServiceDisconnected")
            // Dropping the proxy makes the next runWhenBound queue its action and bind again.
            remoteService = null
            binding = false
        }
    }

    /**
     * Local listeners fed by the single remoteListener; the remote side only ever sees
     * remoteListener.
     */
    private val deviceChangeListeners = CopyOnWriteArrayList<DeviceChangeListener>()
    private val deathRecipient = IBinder.DeathRecipient { onBinderDied() }

    /**
     * One AIDL stub shared by all local listeners. Each callback maps the internal list separately
     * for every listener and forwards it.
     */
    private val remoteListener = object : IRemoteDeviceListener.Stub() {
        override fun onDeviceInfoAdd(infoList: List<SynergyDeviceInfoInternal>) {
            Logger2.i(tag, "onDeviceInfoAdd: $infoList")
            deviceChangeListeners.forEach { listener ->
                listener.onAdded(infoList.map { it.mapDeviceInfo() })
            }
        }
        override fun onDeviceInfoRemove(infoList: List<SynergyDeviceInfoInternal>) {
            Logger2.i(tag, "onDeviceInfoRemove: $infoList")
            deviceChangeListeners.forEach { listener ->
                listener.onRemoved(infoList.map { it.mapDeviceInfo() })
            }
        }
        override fun onDeviceInfoUpdate(infoList: List<SynergyDeviceInfoInternal>) {
            Logger2.i(tag, "onDeviceInfoUpdate: $infoList")
            deviceChangeListeners.forEach { listener ->
                listener.onUpdated(infoList.map { it.mapDeviceInfo() })
            }
        }
    }

    override fun jumpToDetailPanel(deviceId: String, subPage: Int) {
        runWhenBound { jumpToDetailInternal(deviceId, subPage) }
    }
    override fun registerDeviceChangeListener(listener: DeviceChangeListener) {
        runWhenBound { addListenerInternal(listener) }
    }
    override fun unregisterDeviceChangeListener() {
        runWhenBound { removeListenerInternal() }
    }

    /**
     * ids is passed through as given, null included.
     */
    override fun getDeviceListWithIds(ids: List<String>?, callback: DeviceListCallback) {
        runWhenBound { fetchDeviceListWithIdsInternal(ids,callback) }
    }

    private fun fetchDeviceListWithIdsInternal(ids: List<String>?, callback: DeviceListCallback) {
        Logger2.i(tag, "getDeviceListWithIds $ids, $callback")
        remoteService?.fetchDeviceListWithIds(ids, object : IDeviceListResultCallback.Stub() {
            override fun onResult(internalList: List<SynergyDeviceInfoInternal>) {
                Logger2.i(tag, "getDeviceListWithIds onResult: $callback, $internalList")
                callback.onResult(internalList.map { it.mapDeviceInfo() })
            }
            override fun onError(code: Int) {
                Logger2.w(tag, "getDeviceListWithIds onError: $callback, $code")
                // The remote side supplies only a code, so the message is empty.
                callback.onError(code, "")
            }
        })
    }

    override fun getDeviceList(callback: DeviceListCallback) {
        runWhenBound { fetchDeviceListInternal(callback) }
    }
    /**
     * Reports only whether a proxy is held, not whether its binder is alive, unlike the check in
     * runWhenBound.
     */
    override fun isServiceBound(): Boolean {
        Logger2.i(tag, "isServiceBound: $remoteService")
        return remoteService != null
    }
    /**
     * Unlinks the death recipient before unbinding so an intentional close does not trigger
     * onBinderDied. unlinkToDeath throws NoSuchElementException when no link exists, and
     * unbindService throws IllegalArgumentException when not bound; both are logged.
     */
    override fun close() {
        Logger2.i(tag, "close")
        try {
            remoteService?.asBinder()?.unlinkToDeath(deathRecipient, 0)
        } catch (e: NoSuchElementException) {
            Logger2.e(tag, "unlinkToDeath exception: ${e.message}")
        }
        try {
            context.unbindService(serviceConnection)
        } catch (e: IllegalArgumentException) {
            Logger2.e(tag, "unbindService exception: ${e.message}")
        }
        remoteService = null
        // Dropping queued actions and listeners means a later call starts a fresh binding with no
        // listeners.
        pendingCallbacks.clear()
        deviceChangeListeners.clear()
        binding = false
    }
    fun controlDevice(deviceId: String, type: Int, propertyId: String, value: String) {
        runWhenBound { controlDeviceInternal(deviceId, type, propertyId, value) }
    }
    override fun queryDeviceState(deviceId: String, type: Int, callback: ControlCallback) {
        runWhenBound { queryInPadDeviceInternal(deviceId, type, callback) }
    }

    /********** Inner Methods **********/

    private fun onBinderDied() {
        Logger2.d(tag, "DeathRecipient binderDied")
        remoteService = null
        binding = false
        // Each local listener is notified through onRenamed with the service's package and class
        // names. The listeners stay registered so reRegisterIfNeeded can restore them after a
        // rebind.
        deviceChangeListeners.forEach { listener ->
            listener.onRenamed("com.oplus.padconnect", "com.oplus.padconnect.devicecenter.SynergyDeviceService")
        }
    }

    private fun reRegisterIfNeeded() {
        // Registers only when there is someone to notify; the remote listener is added once for
        // all local listeners.
        if (deviceChangeListeners.isNotEmpty()) {
            try {
                Logger2.i(tag, "reRegisterRemoteListener $remoteListener")
                remoteService?.addListener(remoteListener)
            } catch (e: DeadObjectException) {
                Logger2.w(tag, "reRegisterRemoteListener DeadObjectException")
            }
        }
    }

    // Runs the action at once while the remote binder is alive, else queues it until the service is bound.
    private fun runWhenBound(callback: () -> Unit) {
        // Both checks must pass: isBinderAlive reads local state, while pingBinder makes a round
        // trip to the remote process.
        if (remoteService?.asBinder()?.isBinderAlive == true && remoteService?.asBinder()?.pingBinder() == true) {
            try {
                // Runs on the caller's thread. If the binder dies between the check and the call,
                // the exception is caught and the action is dropped, not queued.
                callback.invoke()
            } catch (e: DeadObjectException) {
                Logger2.w(tag, "callback DeadObjectException")
            }
        } else {
            pendingCallbacks.add(callback)
            // Only the first queued action starts a bind; later ones wait for the same
            // onServiceConnected.
            if (!binding) {
                binding = true
                val intent = Intent().apply {
                    setClassName("com.oplus.padconnect", "com.oplus.padconnect.devicecenter.SynergyDeviceService")
                }
                // BIND_AUTO_CREATE starts the service if it is not already running.
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
            }
        }
    }

    private fun jumpToDetailInternal(deviceId: String, subPage: Int) {
        Logger2.i(tag, "jumpToDetailPanel $deviceId, $subPage")
        remoteService?.jumpToDetail(deviceId, subPage)
    }

    private fun addListenerInternal(listener: DeviceChangeListener) {
        Logger2.i(tag, "registerDeviceChangeListener $listener, remote: $remoteListener")
        // Duplicate registrations are ignored. Each new local listener triggers another
        // addListener call with the same remoteListener.
        if (!deviceChangeListeners.contains(listener)) {
            deviceChangeListeners.add(listener)
            remoteService?.addListener(remoteListener)
        }
    }

    private fun removeListenerInternal() {
        Logger2.i(tag, "unRegisterDeviceChangeListener remote")
        // Removes every local listener at once, since the remote side has one listener for all of
        // them.
        deviceChangeListeners.clear()
        remoteService?.removeListener(remoteListener)
    }

    private fun fetchDeviceListInternal(callback: DeviceListCallback) {
        Logger2.i(tag, "getDeviceList $callback")
        remoteService?.fetchDeviceList(object : IDeviceListResultCallback.Stub() {
            override fun onResult(internalList: List<SynergyDeviceInfoInternal>) {
                Logger2.i(tag, "getDeviceList onResult: $callback ${internalList}")
                callback.onResult(internalList.map { it.mapDeviceInfo() })
            }
            override fun onError(code: Int) {
                Logger2.w(tag, "getDeviceList onError: $callback $code")
                callback.onError(code, "")
            }
        })
    }

    private fun controlDeviceInternal(deviceId: String, type: Int, propertyId: String, value: String) {
        Logger2.i(tag, "ctrlDevice $deviceId, $type, $propertyId, $value")
        // Non-numeric values become 0: "42" sends 42, while "on" or "3.5" sends 0.
        val longValue = value.toIntOrNull() ?: 0
        remoteService?.controlDevice(deviceId, type, propertyId, longValue)
    }

    private fun queryInPadDeviceInternal(deviceId: String, type: Int, callback: ControlCallback) {
        Logger2.i(tag, "inPadDeviceServiceClient")
        remoteService?.queryInPadDevice(deviceId, type, object : IControlResultCallback.Stub() {
            override fun onResultCode(interfaceCode: Int) {
                // Only codes 0 and 1 reach the callback; any other code produces no callback.
                when (interfaceCode) {
                    0 -> callback.onResult(interfaceCode, "success")
                    1 -> callback.onResult(interfaceCode, "")
                }
            }
        })
    }

    companion object {
        fun isRemoteAvailable(context: Context): kotlin.Boolean {
            // Checks availability of the same component that runWhenBound binds to.
            val available = DeviceServiceApi.isServiceAvailable(context, ComponentName("com.oplus.padconnect", "com.oplus.padconnect.devicecenter.SynergyDeviceService"))
            Logger2.i("PadDeviceServiceClient", "isRemoteAvailable: $available")
            return available
        }
    }

    /**
     * A null propertyId becomes an empty string; value is passed as is.
     */
    fun DevicePropertyInternal.mapProperty() = DeviceProperty(this.propertyId ?: "", this.value)

    /**
     * Null strings become empty, except mac and packageName, which get fixed defaults. A null
     * properties list stays null through the safe call and cast.
     */
    fun SynergyDeviceInfoInternal.mapDeviceInfo() = SynergyDeviceInfo(
        deviceId.orEmpty(),
        name.orEmpty(),
        icon.orEmpty(),
        mac ?: "00:00:00:00:00:00",
        productId.orEmpty(),
        modelId.orEmpty(),
        packageName ?: "com.oplus.linker",
        feature,
        deviceState,
        coordinationType,
        deviceType,
        deviceProtocol,
        properties?.map { property -> property.mapProperty() } as? ArrayList<DeviceProperty>
    )
}
