/*
 * Keeps in-memory copies of the device display order and the hidden device IDs, which are filled
 * once on workScope from settingsAction. Every reader and writer first blocks in awaitLoaded, for
 * at most LATCH_TIMEOUT milliseconds, until that load finishes. Writes change the memory lists at
 * once, then persist them and notify listeners in the background. When settingsAction is
 * supported, observers on the provider's "orderList" and "hideList" paths re-read the stored lists
 * and notify listeners only when the stored list differs from the copy in memory.
 */
package com.heytap.mydevices.core.settings

import android.content.Context
import android.net.Uri
import app.core.AddressMasker
import app.core.CardSettingsActionApi
import app.core.CollectionUtils
import app.core.AppDispatchers
import app.core.Logger2
import app.core.SettingsRepositoryApi
import app.core.UriFactory
import com.heytap.mydevices.core.persist.UnifiedEntranceAdapter
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 设备设置存储库
 * 负责管理设备显示顺序、隐藏列表的读取和同步
 */
class SettingsRepository(
    private val context: Context,
    private val settingsAction: CardSettingsActionApi,
    private val workScope: CoroutineScope = CoroutineScope(AppDispatchers.background())
) : SettingsRepositoryApi {

    /**
     * Fast-path flag, so awaitLoaded skips the latch once loading is known to be done.
     */
    private val loaded = AtomicBoolean(false)

    @Volatile
    private var loadLatch: CountDownLatch = CountDownLatch(1)

    /**
     * Copy-on-write lists let background writers and listeners iterate safely. Getters return
     * these live lists, so later changes show through a reference already handed out.
     */
    val orderList = CopyOnWriteArrayList<String>()
    val hideList = CopyOnWriteArrayList<String>()

    private val listeners = CopyOnWriteArrayList<SettingsRepositoryApi.Listener>()

    // 懒加载ContentObserver
    private val orderListObserver by lazy { OrderListObserver(this) }
    private val hideListObserver by lazy { HideListObserver(this) }

    /**
     * The lists are filled before notifyLoaded, so waiting readers never see a partial load.
     * Observers are registered only after that.
     */
    init {
        workScope.launch {
            hideList.addAll(settingsAction.removedList)
            orderList.addAll(settingsAction.getOrderList())
            notifyLoaded()

            if (settingsAction.isSupported) {
                registerOrderListObserver()
                registerHideListObserver()
            }
        }
    }

    override fun addListener(listener: SettingsRepositoryApi.Listener) {
        Logger2.logger.debugWithTag(TAG, "addListener")
        listeners.addIfAbsent(listener)
    }

    override fun orderList(): List<String?> {
        awaitLoaded()
        return orderList
    }

    override fun getHideIds(): List<String> {
        awaitLoaded()
        return hideList
    }

    /**
     * Memory is replaced synchronously, so a following orderList() already returns the new order
     * before the save finishes.
     */
    override fun saveOrderList(deviceIds: List<String>) {
        awaitLoaded()

        this.orderList.clear()
        this.orderList.addAll(deviceIds)

        workScope.launch {
            settingsAction.saveOrderList(deviceIds)
            notifyOrderListChanged()
        }
    }

    /**
     * The whole live list is saved after the removal, and no listener is notified.
     */
    override fun removeSpecificOrder(deviceId: String) {
        Logger2.logger.infoWithTag(TAG, "removeSpecificOrder:${AddressMasker.mask(deviceId)}")
        awaitLoaded()
        orderList.remove(deviceId)

        workScope.launch {
            settingsAction.saveOrderList(orderList)
        }
    }

    override fun hideDevice(hideIds: List<String>) {
        Logger2.logger.debugWithTag(TAG, "hideDevice")
        awaitLoaded()

        // addAll does not deduplicate, so hiding an ID that is already hidden stores it twice.
        hideList.addAll(hideIds)
        workScope.launch {
            saveHideDeviceIds(hideList)
            notifyHideListChanged(hideIds, false)
        }
    }

    override fun showDevices(showIds: List<String>) {
        Logger2.logger.debugWithTag(TAG, "showDevices: $showIds")
        awaitLoaded()

        // removeAll drops every occurrence. For example, hideList [a, b, a] with showIds [a]
        // leaves [b].
        hideList.removeAll(CollectionUtils.toSet(showIds))

        workScope.launch {
            saveHideDeviceIds(hideList)
            notifyHideListChanged(showIds, true)
        }
    }

    override fun isHidden(deviceId: String): Boolean {
        awaitLoaded()
        return hideList.contains(deviceId)
    }

    /**
     * Replaces and persists the hidden list without informing any listener.
     */
    override fun onHideDeviceIdsChanged(hideIds: List<String>) {
        Logger2.logger.debugWithTag(TAG, "onHideDeviceIdsChanged")
        this.hideList.clear()
        hideList.addAll(hideIds)
        saveHideDeviceIds(hideIds)

    }

    fun onOrderListChanged() {
        // List equality is order-sensitive, so a stored [b, a] against a memory [a, b] counts as a
        // change and triggers a reload.
        if (settingsAction.getOrderList() != orderList) {
            orderList.clear()
            orderList.addAll(settingsAction.getOrderList())
            notifyOrderListChanged()
        } else Logger2.logger.debugWithTag(TAG, "onChange: same orderList")
    }

    fun onHideListChanged() {
        // Listeners receive the full new hidden list with isShow false, even when the change only
        // removed IDs.
        val hideIds: List<String> = settingsAction.removedList
        Logger2.logger.debugWithTag(TAG, "hideList changed: hideIds=$hideIds")
        if (hideIds != hideList) {
            hideList.clear()
            hideList.addAll(hideIds)
            notifyHideListChanged(hideIds, false)
        } else Logger2.logger.debugWithTag(TAG, "onChange: same hideList")
    }

    /**
     * On timeout it returns with whatever the lists hold. loaded is set only when the latch has
     * reached zero, so a timed-out caller leaves later calls waiting again.
     */
    private fun awaitLoaded() {
        if (loaded.get()) return
        try {
            Logger2.logger.debugWithTag(TAG, "wait for loading...")
            loadLatch.await(LATCH_TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            Logger2.logger.errorWithTag(TAG, "error:" + e.message)
        } finally {
            Logger2.logger.infoWithTag(TAG, "wait done!")
            if (loadLatch.count == 0L) loaded.set(true)
        }
    }

    private fun notifyLoaded() {
        Logger2.logger.infoWithTag(TAG, "notifyLoaded")
        loaded.set(true)
        loadLatch.countDown()
    }

    fun notifyOrderListChanged() {
        for (listener in listeners) {
            listener.onOrderChanged()
        }
    }

    fun notifyHideListChanged(ids: List<String>, isShow: Boolean) {
        for (listener in listeners) {
            listener.onShowStateChanged(ids, isShow)
        }
    }

    /**
     * The write and the device count update run in a further coroutine, so this returns before
     * anything is persisted, even when called from workScope.
     */
    fun saveHideDeviceIds(hideIds: List<String>) {
        Logger2.logger.debugWithTag(TAG, "saveHideDeviceIds")

        workScope.launch {
            settingsAction.saveHideDeviceIds(hideIds)
            UnifiedEntranceAdapter.writeDevicesNumToSettings()
        }
    }

    private fun registerHideListObserver() {
        Logger2.logger.debugWithTag(TAG, "observeHideList")
        // notifyForDescendants is true, so changes on URIs below this path also reach the
        // observer.
        val observableUri: Uri = Uri.withAppendedPath(providerUri, "hideList")
        context.getContentResolver()
            .registerContentObserver(observableUri, true, hideListObserver)
    }

    private fun registerOrderListObserver() {
        Logger2.logger.debugWithTag(TAG, "observeOrderList")
        val observableUri: Uri = Uri.withAppendedPath(providerUri, "orderList")
        context.getContentResolver()
            .registerContentObserver(observableUri, true, orderListObserver)
    }

    override fun removeListener(listener:  SettingsRepositoryApi.Listener) {
        Logger2.logger.debugWithTag(TAG, "removeListener")
        listeners.remove(listener)
    }

    companion object {
        private val TAG: String = "SettingsRepository"
        const val LATCH_TIMEOUT: Int = 2000

        /**
         * Falls back to Uri.EMPTY when buildUri yields null.
         */
        val providerUri: Uri = UriFactory.buildUri("com.oplus.mydevices.core.DevicesProvider", "settings") ?: Uri.EMPTY
    }
}
