/*
 * Turns card widget lifecycle callbacks into device resume and pause calls, smart home
 * device-count reports and statistics events. Callbacks update shared state at once: widgetCodes
 * holds the last observed code list, subscribedWidgets the visible widgets at positions "1" and
 * "2", and widgetStates a RESUME or PAUSE flag per device app package. Slower work then runs in
 * coroutines on lifecycleWorkScope, while tracking events go to workScope. getDevicesForWidget
 * maps a widget code to its devices and is used by nearly every path. Pause decisions depend on
 * the RESUME flags written by earlier resumes.
 */
package com.oplus.mydevices.remotecards.data

import app.core.CardEventListener
import app.core.CardRepository
import app.core.CardSettingsStore
import app.core.CardStateChecker
import app.core.CardSpecs
import app.core.CardTypeUtils
import app.core.CardsBindingManager
import com.oplus.mydevices.remotecards.utils.CardsUtils.clearDeviceImageCache
import app.core.CardsStatistics
import app.core.Device
import app.core.SmartHomeManagerApi
import app.core.Logger2
import app.core.OpDeviceSdkApi
import app.core.PairedDeviceUsecase
import app.core.TimeUtils
import app.core.WidgetConstants
import com.heytap.mydevices.common.utils.APPFeatureUtils
import com.heytap.mydevices.statistics.case_.RemoteCardEvent
import com.oplus.cardwidget.util.getCardId
import com.oplus.cardwidget.util.getCardType
import com.oplus.cardwidget.util.getHostId
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.remotecards.utils.CardsUtils
import com.oplus.mydevices.usecase.DevicesRepositoryUsecase
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements CardEventListener with no locks; it relies on concurrent collections because
 * callbacks change state synchronously while launched coroutines read it later.
 */
class CardsLifecycleManager(
    private var smartHomeManager: SmartHomeManagerApi?,
    private var cardsManagerUsecase: CardRepository,
    private var cardsStatistics: CardsStatistics?,
    private val cardsBindingManager: CardsBindingManager,
    private val devicesRepositoryUsecase: DevicesRepositoryUsecase,
    private val cardsAction: RemoteCardsAction,
    private val pairedDeviceUsecase: PairedDeviceUsecase,
    private val opDeviceSdkProxy: OpDeviceSdkApi,
    private val cardProcessSpImpl: CardSettingsStore,
    private val lifecycleWorkScope: CoroutineScope,
    private val workScope: CoroutineScope
) : CardEventListener {

    /**
     * Starts at 0L and is written only by the "1" and "2" resume branches; the "3" resume branch
     * refreshes without reading or updating it.
     */
    private var lastRefreshTime = 0L
    /**
     * Keyed by deviceAppPackage, not by widget code, so widgets showing the same device share one
     * entry. This class never removes entries.
     */
    val widgetStates = ConcurrentHashMap<String, CardState>()
    /**
     * Read by reportSmartHomeCards and by the empty check in onCardDestroy.
     */
    private val widgetCodes = CopyOnWriteArrayList<String>()
    /**
     * A set, so resuming the same widget twice does not count it twice in the sizes passed to the
     * repository.
     */
    val subscribedWidgets = CopyOnWriteArraySet<String>()

    override fun onCardsObserve(ids: List<String>, posi: String) {
        Logger2.notice(
            TAG,
            "update widget code set: $ids"
        )
        // The list is replaced before the coroutine is launched, so reportSmartHomeCards reads the
        // new codes.
        widgetCodes.clear()
        ids.forEach {
            widgetCodes.add(it)
        }
        lifecycleWorkScope.launch {
            // An empty list clears cached images for every card device. Otherwise the host type is
            // taken from the first code only.
            if (ids.isEmpty()) {
                cardsManagerUsecase.getCardList().forEach {
                    it.clearDeviceImageCache()
                }
            } else {
                reportSmartHomeCards(CardsUtils.getHostTypeCode(ids.first()))
            }
        }
    }

    override fun onResume(id: String, posi: String) {

        Logger2.verbose(
            TAG,
            "resume cards: $id, posi: $posi"
        )

        var resumedDevices: List<Device> = emptyList()
        var resumedDeviceIdList: List<String> = emptyList()
        var resumedSmartHomeDeviceList: List<Device>
        // The widget is added before the coroutine starts, so onVisibleWidgetsChanged already sees
        // it.
        if (posi == "1" || posi == "2") {
            subscribedWidgets.add(id)
        }
        lifecycleWorkScope.launch {
            when (posi) {
                "1" -> {
                    cardsAction.onVisibleWidgetsChanged(subscribedWidgets)
                    if (subscribedWidgets.isNotEmpty()) {
                        cardsAction.onCardResume(id)
                    }
                    // Each device of this widget is flagged RESUME; onPause later needs this flag
                    // before it will pause the device.
                    resumedDevices = getDevicesForWidget(id)
                    resumedDevices.forEach {
                        widgetStates[it.deviceAppPackage] = CardState.RESUME
                    }
                    trackDisplayInfo(id, true)
                    cardsStatistics?.report(STATISTICS_CARDS_EVENT_APPEAR, true)
                    // refresh at most once per minute
                    if (!TimeUtils.isWithinLimit(lastRefreshTime, 60000L)) {
                        lastRefreshTime = System.currentTimeMillis()
                        fetchPairedDevices() //刷新设备列表
                    }
                }

                "2" -> {
                    cardsAction.onVisibleWidgetsChanged(subscribedWidgets)
                    if (subscribedWidgets.isNotEmpty()) {
                        cardsAction.onCardResume(id)
                    }
                    resumedDevices = getDevicesForWidget(id)
                    resumedDevices.forEach {
                        widgetStates[it.deviceAppPackage] = CardState.RESUME
                    }
                    trackDisplayInfo(id, true)
                    cardsStatistics?.report(STATISTICS_CARDS_EVENT_APPEAR, true)
                    if (!TimeUtils.isWithinLimit(lastRefreshTime, 60000L)) {
                        lastRefreshTime = System.currentTimeMillis()
                        fetchPairedDevices() //刷新设备列表
                    }
                }

                "3" -> {
                    // Position "3" resumes every card device, not just the devices of one widget.
                    resumedDevices = cardsManagerUsecase.getCardList()
                    Logger2.notice(
                        TAG,
                        "resume cards count: ${resumedDeviceIdList.size}"
                    )
                    //智能家居上报主页
                    reportSmartHomeCards("3")
                    // Unlike positions "1" and "2", this refresh has no time limit.
                    fetchPairedDevices()
                }
            }
            // Runs for every posi. An unknown posi leaves resumedDevices empty, so resumeDevices
            // gets an empty list. Example: posi "1" with a widget showing two devices sends both
            // ids with the current visible-widget count.
            resumedDeviceIdList = resumedDevices.map { it.myDeviceId }
            devicesRepositoryUsecase.resumeDevices(resumedDeviceIdList, subscribedWidgets.size, posi)
            resumedSmartHomeDeviceList = filterSmartHomeDevices(resumedDevices)
            smartHomeManager?.resumeCards(resumedSmartHomeDeviceList, posi)
        }
    }

    override fun onPause(id: String, posi: String) {
        when (posi) {
            "1", "2" -> {
                Logger2.verbose(TAG, "on card pause: $id")
                // The widget is removed before the coroutine runs, so collectSubscribedDevices
                // below leaves out this widget's own devices.
                subscribedWidgets.remove(id)
                cardsAction.onVisibleWidgetsChanged(subscribedWidgets)
                lifecycleWorkScope.launch {
                    val currentDeviceList = getDevicesForWidget(id)
                    val subscribedDeviceList = collectSubscribedDevices()
                    if (currentDeviceList.isEmpty()) {
                        // Called even with no ids, so the repository still gets the new
                        // visible-widget count.
                        devicesRepositoryUsecase.pauseDevices(emptyList(), subscribedWidgets.size)
                    } else {
                        currentDeviceList.forEach { device ->
                            val appPackage = device.deviceAppPackage
                            // Example: widgets A and B both show package P. Pausing A finds P
                            // through B, so P stays RESUME. Pausing B afterwards finds no match,
                            // so P is set to PAUSE and paused.
                            if (widgetStates[appPackage] == CardState.RESUME) {
                                // only pause when no other visible card still shows this device
                                val matchedDevice = subscribedDeviceList.filter { it.deviceAppPackage == appPackage }
                                if (matchedDevice.isEmpty()) {
                                    widgetStates[appPackage] = CardState.PAUSE
                                    devicesRepositoryUsecase.pauseDevices(listOf(device.myDeviceId), subscribedWidgets.size)
                                } else {
                                    Logger2.notice(TAG, "visible device exist, not pause")
                                }
                            } else {
                                Logger2.notice(TAG, "current state is not resume, no need pause")
                            }
                        }
                    }
                    // Smart home pause gets all of this widget's smart home devices, whether or
                    // not the repository pause above was skipped.
                    smartHomeManager?.pauseCards(filterSmartHomeDevices(currentDeviceList))
                }
                trackDisplayInfo(id, false)
                // Appear false is reported only when the last visible widget goes away.
                if (subscribedWidgets.isEmpty()) {
                    cardsStatistics?.report(STATISTICS_CARDS_EVENT_APPEAR, false)
                }
            }

            "3" -> {
                lifecycleWorkScope.launch {
                    val snList = ArrayList<String>()
                    cardsManagerUsecase.getCardList().forEach { snList.add(it.myDeviceId) }
                    // Pauses every card device and passes 0 as the visible-widget count.
                    devicesRepositoryUsecase.pauseDevices(snList, 0)
                }
            }
        }
    }

    override fun onCardDestroy(id: String, posi: String) {
        Logger2.verbose(
            TAG,
            "on destroy: $id, posi: $posi"
        )
        if (posi == "1" || posi == "2") {
            subscribedWidgets.remove(id)
            // Delete and appear-false are reported only when onCardsObserve last delivered an
            // empty code list.
            if (widgetCodes.isEmpty()) {
                cardsStatistics?.report(STATISTICS_CARDS_EVENT_DELETE, false)
                cardsStatistics?.report(STATISTICS_CARDS_EVENT_APPEAR, false)
            }
        }
    }

    override fun onCardSubscribed(id: String, posi: String) {
        Logger2.verbose(
            TAG,
            "on card subscribed. $id"
        )
        trackSubscribeInfo(id, true)
    }

    override fun onCardUnsubscribed(id: String, posi: String) {
        Logger2.verbose(
            TAG,
            "on card unsubscribed: $id"
        )
        // Unbinds and reports delete whatever posi is.
        cardsBindingManager.unbindCard(id)
        cardsStatistics?.report(STATISTICS_CARDS_EVENT_DELETE, false)
        trackSubscribeInfo(id, false)
    }

    override fun onCardCreate(id: String, posi: String) {
        Logger2.notice(TAG, "onCardCreate: id=${id},posi=${posi}")
        lifecycleWorkScope.launch {
            when (posi) {
                "1" -> {
                    cardsAction.onCardCreate(id)
                }
                "2" -> {
                    cardsAction.onCardCreate(id)
                }
            }
        }
    }

    /**
     * Notifies the device center only when at least one card device is a TV, MACBOOK, IMAC or
     * IPHONE.
     */
    private fun onActivityCreate() {
        lifecycleWorkScope.launch {
            val devices = cardsManagerUsecase.getCardList()
                .filter { it.deviceType == DeviceType.TV || it.deviceType == DeviceType.MACBOOK || it.deviceType == DeviceType.IMAC || it.deviceType == DeviceType.IPHONE }
            val deviceIdList = ArrayList<String>()
            devices.forEach { deviceIdList.add(it.myDeviceId) }
            if (deviceIdList.isNotEmpty()) {
                opDeviceSdkProxy.notifyDeviceCenterState(true, deviceIdList)
            }
        }
    }

    /**
     * A device shown by two visible widgets appears twice. Each widget lookup may read the card
     * list again.
     */
    fun collectSubscribedDevices(): List<Device> {
        val deviceList = ArrayList<Device>()
        subscribedWidgets.forEach {
            deviceList.addAll(getDevicesForWidget(it))
        }
        return deviceList
    }

    /**
     * Device-type cards give at most one device, from cardsAction. Other cards give the first N
     * card-list devices, where N is CardSpecs.count of the spec. Example: five devices and a count
     * of 3 give the first three. A count above the list size gives the whole list, and a negative
     * count makes take throw IllegalArgumentException.
     */
    fun getDevicesForWidget(widgetCode: String): List<Device> {
        return if (CardTypeUtils.isDeviceCardType(widgetCode.getCardType())) {
            cardsAction.getCurrentDevice(widgetCode)?.let { listOf(it) } ?: emptyList()
        } else {
            val isEnable = CardStateChecker.isStateSuppressed(cardProcessSpImpl)
            val pairedDeviceList = cardsManagerUsecase.getCardList()
            val pairedDevice = CardsUtils.getCardSpec(widgetCode, isEnable, false, pairedDeviceList)
            return pairedDeviceList.take(CardSpecs.count(pairedDevice))
        }
    }

    fun filterSmartHomeDevices(devices: List<Device>): List<Device> {
        return devices.filter { it.isSupportSmartHomeDevice }
    }

    fun reportSmartHomeCards(posi: String) {

        Logger2.verbose(
            TAG,
            "observerSmartHomeCards $posi"
        )
        when (posi) {
            "1", "2" -> {
                var statusBarDeviceCount = 0
                var smallWidgetDeviceCount = 0
                // Counts widgets, not devices. A widget with three smart home devices adds 1, and
                // host ids other than assistantHostId and launcherHostId are ignored.
                widgetCodes.forEach {
                    val devices = getDevicesForWidget(it).filter { device -> device.isSupportSmartHomeDevice }
                    val cardHostId = it.getHostId()
                    when (cardHostId) {
                        WidgetConstants.instance.assistantHostId -> {
                            if (devices.isNotEmpty()) {
                                statusBarDeviceCount += 1
                            }
                        }

                        WidgetConstants.instance.launcherHostId -> {
                            if (devices.isNotEmpty()) {
                                smallWidgetDeviceCount += 1
                            }
                        }
                    }
                }
                // Both counts are sent even when zero, while position "3" sends nothing when no
                // smart home device exists.
                smartHomeManager?.checkDeviceCount(statusBarDeviceCount, "1")
                smartHomeManager?.checkDeviceCount(smallWidgetDeviceCount, "2")
            }

            "3" -> {
                val devices = filterSmartHomeDevices(cardsManagerUsecase.getCardList())
                val deviceIdList = ArrayList<String>()
                devices.forEach {
                    deviceIdList.add(it.myDeviceId)
                }
                if (deviceIdList.isNotEmpty()) {
                    smartHomeManager?.checkDeviceCount(deviceIdList.size, posi)
                }
            }
        }
    }

    /**
     * Suspends until loading finishes, and loads only when the audio switch feature is available.
     */
    private suspend fun fetchPairedDevices() {
        if (APPFeatureUtils.isAudioSwitchAvailable) {
            pairedDeviceUsecase.loadPairedDevices()
        }
    }

    fun trackDisplayInfo(widgetCode: String, isDisplay: Boolean) {
        // The device lookup runs when the coroutine executes, so it reflects state at that time,
        // not at the call.
        workScope.launch {
            val pairedDevice = getDevicesForWidget(widgetCode)
            RemoteCardEvent.displayCards(widgetCode.getCardType(), widgetCode.getHostId(), pairedDevice, isDisplay)
        }
    }

    fun trackSubscribeInfo(widgetCode: String, isSubscribe: Boolean) {
        Logger2.verbose(
            TAG,
            "trackSubscribeInfo "
        )
        workScope.launch {

            // On unsubscribe the lookup may run after the card was unbound, since it is launched
            // asynchronously.
            val pairedDevice = getDevicesForWidget(widgetCode)

            if (isSubscribe) {
                // Both events receive getCardId() + 1 rather than the raw card id.
                RemoteCardEvent.subscribeCard(
                    widgetCode.getCardType(),
                    widgetCode.getHostId(),
                    widgetCode.getCardId() + 1,
                    pairedDevice
                )
            } else {
                RemoteCardEvent.unSubscribeCard(
                    widgetCode.getCardType(),
                    widgetCode.getHostId(),
                    widgetCode.getCardId() + 1,
                    pairedDevice
                )
            }
        }
    }

    /**
     * A package missing from widgetStates has neither value, so onPause treats it as not resumed
     * and skips it.
     */
    enum class CardState {
        RESUME, PAUSE
    }

    companion object {
        private const val TAG = "CardsLifecycleManager"
        /**
         * Event codes passed to CardsStatistics.report, with a flag for appear or disappear.
         */
        private const val STATISTICS_CARDS_EVENT_DELETE = 2
        private const val STATISTICS_CARDS_EVENT_APPEAR = 4
    }
}
