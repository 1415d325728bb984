/*
 * Routes card lifecycle calls (pre-refresh, resume, pause, refresh) to the app services of the
 * card packages, after looking up devices by id in the registry. Each package gets its own
 * single-thread coroutine dispatcher, kept in a shared map and guarded by locking on that map. A
 * dispatcher is created on first use and closed when that package's agent is removed or when
 * release runs. create must run first: it registers the IPC handler and the agent callback, and
 * release undoes both. Resume also turns on foreground keep-alive and, in some cases, starts
 * scanners and pushes AirPods noise-mode status.
 */
package app.core

import android.bluetooth.BluetoothDevice
import android.content.Context
import com.heytap.mydevices.core.bluetooth.AirpodsStatusObserver
import com.heytap.mydevices.core.bluetooth.OplusBluetoothAdapterWrapper
import com.heytap.mydevices.core.connect.AppDeviceService
import com.heytap.mydevices.core.device.BlueToothScannerImpl
import com.heytap.mydevices.core.device.OPSynergyScannerImpl
import com.heytap.mydevices.core.device.ScanPolicyFactory
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.ipc.InterProcessorPool
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors

class CardsProxyManager(
    private val devicesManagerUsecase: DeviceRegistry,
    private val agentManager: AgentManager,
    private val keepAliveManager: KeepAliveManager,
    private val context: Context
) : CardsService, CardsLifecycle {

    /**
     * Maps a card package to the dispatcher that all of its events share; every access locks this
     * map.
     */
    private val dispatchers = HashMap<String, CoroutineDispatcher>()

    private val ipcListener = CardIpcHandler(this)

    private var bluetoothScanner: BlueToothScannerImpl? = null

    fun findDevice(deviceId: String) = devicesManagerUsecase.findByDeviceId(deviceId)

    fun getDevices() = devicesManagerUsecase.getDevices()

    /**
     * Locking keeps two concurrent callers from creating two executors for one package; each
     * created dispatcher is backed by exactly one thread.
     */
    private fun getDispatcher(pkg: String): CoroutineDispatcher = synchronized(dispatchers) {
        dispatchers[pkg] ?: Executors.newSingleThreadExecutor().asCoroutineDispatcher().also {
            dispatchers[pkg] = it
        }
    }

    override fun preRefreshCards(supportForceUpdatePackages: List<String>) {
        // One device per package; a later device replaces an earlier one.
        val devices = HashMap<String, Device>()
        getDevices().forEach { devices[it.deviceAppPackage] = it }
        // The values come from map entries keyed by package, so this list has no duplicate
        // packages.
        val allPkgs = devices.values.map { it.deviceAppPackage }
        // Only packages that are both shown and listed in supportForceUpdatePackages are
        // scanned.
        val needPreUpdatePkgs = allPkgs.filter { it in supportForceUpdatePackages }
        Logger2.debugWithTag("CardsProxyManager", "pre refresh all cards pkg. $needPreUpdatePkgs")
        // Each matching package is scanned once, with false as the second argument.
        needPreUpdatePkgs.forEach { devicesManagerUsecase.scanDeviceApp(it, false) }
    }

    override fun resumeCards(deviceIds: List<String>, visibleCount: Int, showPosition: String) {
        Logger2.infoWithTag("CardsProxyManager", "resume cards: $deviceIds, visibleCount: $visibleCount, showPosition: $showPosition")
        // Ids with no registered device are dropped without any log.
        val devices = deviceIds.mapNotNull(::findDevice)
        dispatchCardEvent(1, devices)
        if (devices.isNotEmpty()) {
            // Resume only ever turns foreground on; pauseCards is the only place here that can
            // turn it off.
            keepAliveManager.setForeground(true)
        }
        // The synergy scan runs when showPosition is "3" or "4", or when exactly one card is
        // visible, whatever the device types.
        if (showPosition == "3" ||
            showPosition == "4" ||
            visibleCount == 1
        ) {
            ScanPolicyFactory.scanners.filterIsInstance<OPSynergyScannerImpl>().firstOrNull()?.scan()
        }
        val airpodsDevices = devices.filter { it.deviceType == DeviceType.BT_AIRPODS }
        if (airpodsDevices.isNotEmpty()) {
            // The looked-up scanner is cached in the field; if none is found it stays null and the
            // lookup is tried again on the next resume.
            if (bluetoothScanner == null) {
                bluetoothScanner = ScanPolicyFactory.scanners.filterIsInstance<BlueToothScannerImpl>().firstOrNull()
            }
            bluetoothScanner?.registerFunctionListener()
        }
        airpodsDevices.forEach {
            val bt = OplusBluetoothAdapterWrapper
            val bluetoothDevice: BluetoothDevice = bt.bluetoothAdapter.getRemoteDevice(it.macAddress)
            // For each AirPods device, the adapter's extended feature status for id 4 is read and
            // passed to the observer.
            AirpodsStatusObserver.getInstance().notifyNoiseModeChanged(bluetoothDevice, bt.getExtendFeatureStatus(bluetoothDevice, 4))
        }
    }

    /**
     * Sends an event code (0 pause, 1 resume, 3 refresh) to one service per card package.
     */
    fun dispatchCardEvent(event: Int, list: List<Device>) {
        // Only devices flagged to receive show events get any event code, including pause and
        // refresh.
        val result = list.filter { it.isCardShouldDispatchShowEvent }
        Logger2.infoWithTag("CardsProxyManager", "notify cards size : ${result.size}, code = $event")
        if (result.isEmpty()) {
            Logger2.infoWithTag("CardsProxyManager", "current cards is empty, no need to call the event")
            return
        }
        // One device per package; a later device replaces an earlier one.
        val devicesByPackage = HashMap<String, Device>()
        result.forEach { devicesByPackage[it.deviceAppPackage] = it }
        // A new service object is built on each call, but it is given the package's shared
        // dispatcher. For example, two resumes for one package use the same single thread.
        val callerApp = devicesByPackage.values.map { device ->
            AppDeviceService(device).apply {
                dispatcher = getDispatcher(device.deviceAppPackage)
            }
        }
        Logger2.debugWithTag("CardsProxyManager", "caller size: ${callerApp.size}, ${result.map { it.deviceAppPackage }}")
        callerApp.forEach { it.notifyEvent(event) }
    }

    override fun refreshCard(deviceId: String) {
        val device = findDevice(deviceId)
        Logger2.infoWithTag("CardsProxyManager", "refresh card: $device")
        if (device == null) {
            Logger2.infoWithTag("CardsProxyManager", "can not find card, no need refresh.")
            return
        }
        // Refresh sends code 3 to this one device, and only if its card is flagged for dispatch.
        dispatchCardEvent(3, listOf(device))
    }

    override fun create() {
        Logger2.infoWithTag("CardsProxyManager", "create.")
        ipcListener.let(InterProcessorPool::register)
        agentManager.registerAgentEventCallback(this)
    }

    override fun relaunchProcess() {
        Logger2.infoWithTag("CardsProxyManager", "launch cards process again by core process.")
        ComponentUtils.launchCardsProcessByProvider(context)
    }

    override fun release() {
        Logger2.infoWithTag("CardsProxyManager", "release.")
        // The IPC entry is removed by this key, not by the handler instance that create
        // registered.
        InterProcessorPool.remove("cached_cards_manage")
        agentManager.unregisterAgentEventCallback(this)
        synchronized(dispatchers) {
            // Closing stops the executor threads, and clearing lets any later event build a new
            // dispatcher.
            dispatchers.values.forEach { (it as? ExecutorCoroutineDispatcher)?.close() }
            dispatchers.clear()
        }
    }

    override fun pauseCards(deviceIds: List<String>, visibleCount: Int) {
        Logger2.infoWithTag("CardsProxyManager", "pause cards: $deviceIds, visible count: $visibleCount")
        dispatchCardEvent(0, deviceIds.mapNotNull(::findDevice))
        // Foreground stays on while at least one card is visible; a visible count of 0 or less
        // turns it off.
        keepAliveManager.setForeground(visibleCount > 0)
    }

    override fun onAgentRemoved(agent: IAppAgent) {
        Logger2.infoWithTag("CardsProxyManager", "on agent removed")
        // The removed package's dispatcher is closed; a later event for that package creates a new
        // one.
        synchronized(dispatchers) {
            (dispatchers.remove(agent.getPackage()) as? ExecutorCoroutineDispatcher)?.close()
        }
    }
}
