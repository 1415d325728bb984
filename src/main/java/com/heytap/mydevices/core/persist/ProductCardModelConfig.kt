/*
 * Tracks which product and card-spec pairs have had their card model loaded, using an in-memory
 * map in front of a multi-process settings store. isCardModelLoaded checks the map, then the
 * store, and caches whatever it finds, including false. recordCardModelLoaded persists and
 * broadcasts each new pair on a coroutine. At the same time it marks the pair loaded in memory and
 * tells listeners at once through notifyLoaded.
 */
package com.heytap.mydevices.core.persist

import android.os.Bundle
import com.oplus.mydevices.domain.entities.model.CardModel
import com.oplus.mydevices.domain.entities.model.CardSpec
import app.core.CardModelConfig
import app.core.CardModelConfig.CardModelListener
import app.core.CardSettingsStore
import app.core.Logger2
import app.core.Device
import app.core.UiIpcManager
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * @Description 产品ID和卡片模板的映射关系
 *
 */
class ProductCardModelConfig(
    private val multiProcessSp: CardSettingsStore,
    private val innerIpcManager: UiIpcManager,
    private val ioDispatcher: CoroutineDispatcher
) : CardModelConfig {
    private val listeners = CopyOnWriteArrayList<CardModelListener>()
    /**
     * Keyed by buildCacheKey. It holds false as well as true, so a false value read from the store
     * stays cached until notifyLoaded sets it to true in this process.
     */
    private var loadedCardModels = ConcurrentHashMap<String, Boolean>()

    override fun addListener(listener: CardModelListener) {
        listeners.addIfAbsent(listener)
    }

    override fun isCardModelLoaded(device: Device, cardSpec: CardSpec): Boolean {
        Logger2.debugWithTag(TAG, "isLoadedCardModel")
        val key = buildCacheKey(device.deviceProductId, cardSpec)
        if (loadedCardModels.containsKey(key)) {
            val isLoaded = loadedCardModels.getOrDefault(key, false)
            Logger2.debugWithTag(TAG, "isLoadedCardModel: on cache $key is loaded=$isLoaded")
            return isLoaded
        }
        val isLoaded = multiProcessSp.getBoolean("product_card_model", key, false)
        loadedCardModels[key] = isLoaded
        Logger2.debugWithTag(TAG, "isLoadedCardModel: on sp $key is loaded=$isLoaded")
        return isLoaded
    }

    override fun removeListener(listener: CardModelListener) {
        listeners.remove(listener)
    }

    override fun recordCardModelLoaded(cardModels: List<CardModel>) {
        Logger2.debugWithTag(TAG, "recordCardModelLoaded")

        // Pairs already true in memory are skipped. A pair that is absent or cached as false is
        // recorded again.
        for (cardModel in cardModels) {
            val key = buildCacheKey(cardModel.productId, cardModel.spec)
            val isLoaded = loadedCardModels.getOrDefault(key, false)
            if (isLoaded) {
                Logger2.debugWithTag(TAG, "recordCardModelLoaded: $key has been recorded")
                continue
            }
            // Each pair gets a new scope that is not awaited. notifyLoaded below therefore runs,
            // and listeners hear of the load, before the IPC request and the store write have
            // finished.
            CoroutineScope(ioDispatcher).launch {
                val bundle = Bundle()
                bundle.putString(
                    "product_card_model_product_id",
                    cardModel.productId
                )
                bundle.putInt("product_card_model_spec", cardModel.spec.spec)
                innerIpcManager.remoteRequest(
                    "smart_home_sdk_event",
                    "product_card_model_change",
                    "",
                    bundle
                )
                multiProcessSp.putBoolean(
                    "product_card_model",
                    key,
                    true
                )
            }
            notifyLoaded(cardModel.productId, cardModel.spec)
            Logger2.debugWithTag(TAG, "recordCardModelLoaded: $key recorded")
        }
    }

    override fun notifyLoaded(productId: String, cardSpec: CardSpec) {
        Logger2.debugWithTag(TAG, "notifyLoaded: product=$productId,cardSpec=$cardSpec")
        val key = buildCacheKey(productId, cardSpec)
        loadedCardModels[key] = true
        // Locking the list serializes concurrent notifyLoaded calls, while the loop itself runs
        // over the copy-on-write snapshot.
        synchronized(listeners) {
            for (listener in listeners) {
                listener.onCardModelLoaded(productId, cardSpec)
            }
        }
    }

    /**
     * The spec name is followed directly by the product id; for example, a spec named SMALL and
     * product 42 give the key SMALL42.
     */
    fun buildCacheKey(productId: String, cardSpec: CardSpec): String =
        "${cardSpec.name}$productId"


    companion object {
        private const val TAG = "ProductCardModelConfig"
    }
}
