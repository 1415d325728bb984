/*
 * Receives activity and card lifecycle callbacks, logs each one, and runs the real work in a
 * coroutine on lifecycleWorkScope, so each callback returns without waiting. Activity events go
 * straight to the activity handler. Card events first go to the card handler. Except on create,
 * device observation is then updated. Last, the card's config is fetched or created and a
 * subscribe, unsubscribe or display event is reported with the matching visible devices.
 * Observation is switched on by any show, and after a destroy or hide it stays on only while the
 * mapping handler still reports mappings.
 */
package com.oplus.mydevices.quickapp.manager

import app.core.ActivityLifecycleHandlerApi
import app.core.CardBindingManager
import app.core.CardDeviceMapping
import app.core.CardLifecycleHandlerApi
import app.core.CardLifecycleListener
import app.core.Device
import app.core.DeviceChangeHandlerApi
import app.core.Logger2
import com.heytap.mydevices.statistics.case_.RemoteCardEvent
import com.oplus.mydevices.domain.entities.model.CardHost
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 快应用卡片生命周期统一管理
 *
 * 负责处理：
 * 1. Activity 生命周期（创建、销毁、暂停、恢复）
 * 2. 卡片生命周期（创建、销毁、显示、隐藏）
 */
class QuickCardsLifecycleManager(
    private val cardLifecycleHandler: CardLifecycleHandlerApi,
    private val deviceChangeHandler: DeviceChangeHandlerApi,
    private val activityLifecycleHandler: ActivityLifecycleHandlerApi,
    private val mappingHandler: CardDeviceMapping,
    private val cardDataManager: CardDataManager,
    private val cardBindingManager: CardBindingManager,
    private val lifecycleWorkScope: CoroutineScope,
) : CardLifecycleListener {

    companion object {
        private const val TAG = "QuickCardsLifecycleManager"
    }

    override fun onActivityCreate(cardHost: CardHost) {
        Logger2.logger.debug(TAG, "onActivityCreate cardHost=$cardHost")
        // Fire-and-forget: nothing waits for the handler, so two quick callbacks may have their
        // work overlap, depending on the scope's dispatcher.
        lifecycleWorkScope.launch {
            activityLifecycleHandler.handleActivityCreate(cardHost)
        }
    }

    override fun onActivityDestroy(cardHost: CardHost) {
        Logger2.logger.info(TAG, "onActivityDestroy: cardHost=$cardHost")
        lifecycleWorkScope.launch {
            activityLifecycleHandler.handleActivityDestroy(cardHost)
        }
    }

    override fun onCardCreate(widgetCode: String) {
        Logger2.logger.info(TAG, "[CardId:$widgetCode] onCardCreate")
        lifecycleWorkScope.launch {
            // The card handler runs before the config is read or created, and the whole sequence
            // stays inside one coroutine.
            cardLifecycleHandler.handleCardCreate(widgetCode)
            val cardInfo = cardDataManager.getOrCreateConfig(widgetCode)
            // A null binding result becomes an empty list, so the subscribe event is still sent,
            // with no devices. For example, bound ids [b, x, a] with visible devices a and b yield
            // [b, a]. A repeated bound id would add the same device twice.
            val boundDevIds = cardBindingManager.getBoundDeviceIds(widgetCode).orEmpty()
            // Keep the bound order; ids without a visible device are skipped
            val devices = boundDevIds.mapNotNull { id -> cardBindingManager.getVisibleDevices().firstOrNull { it.myDeviceId == id } }
            // The event gets the config value plus one, so a config of 0 is reported as 1.
            RemoteCardEvent.subscribeCard(
                cardInfo.type,
                cardInfo.host.host,
                cardInfo.config + 1,
                devices
            )
        }

    }

    override fun onCardDestroy(widgetCode: String, deviceIdList: List<String>) {
        Logger2.logger.info(TAG, "[CardId:$widgetCode] onCardDestroy, devices: $deviceIdList")
        lifecycleWorkScope.launch {
            cardLifecycleHandler.handleCardDestroy(widgetCode, deviceIdList)
            // This is checked after the destroy handler has run, so observation turns off once no
            // card mapping remains.
            deviceChangeHandler.onObservingStateChanged(mappingHandler.hasAnyMappings())
            val cardInfo = cardDataManager.getOrCreateConfig(widgetCode)
            // Unlike create, the result follows the order of the visible-device list, not the
            // order of the given ids. Repeated ids don't add duplicates, and an empty id list
            // yields no devices.
            val devices = when (deviceIdList.isNotEmpty()) {
                true -> cardBindingManager.getVisibleDevices().filter { deviceIdList.contains(it.myDeviceId) }

                false -> emptyList()
            }
            RemoteCardEvent.unSubscribeCard(
                cardInfo.type,
                cardInfo.host.host,
                cardInfo.config + 1,
                devices
            )
        }


    }

    override fun onCardShow(widgetCode: String, deviceIdList: List<String>) {
        Logger2.logger.info(TAG, "[CardId:$widgetCode] onCardShow, devices: $deviceIdList")
        lifecycleWorkScope.launch {
            // The config is loaded before the handler call because the handler needs its host.
            val cardInfo = cardDataManager.getOrCreateConfig(widgetCode)
            cardLifecycleHandler.handleCardShow(widgetCode, cardInfo.host, deviceIdList)
            // A shown card always turns observation on, whatever mappings exist.
            deviceChangeHandler.onObservingStateChanged(true)
            val devices = when (deviceIdList.isNotEmpty()) {
                true -> {
                    cardBindingManager.getVisibleDevices().filter { deviceIdList.contains(it.myDeviceId) }
                }

                else -> {
                    emptyList<Device>()
                }
            }
            // true marks the devices as displayed, and the same call with false reports hiding in
            // onCardHide.
            RemoteCardEvent.displayCards(cardInfo.type, cardInfo.host.host, devices, true)
        }
    }

    override fun onCardHide(widgetCode: String, deviceIdList: List<String>) {
        Logger2.logger.info(TAG, "[CardId:$widgetCode] onCardHide, devices: $deviceIdList")
        lifecycleWorkScope.launch {
            cardLifecycleHandler.handleCardHide(widgetCode, deviceIdList)
            // As on destroy, observation stays on only if mappings remain after the hide handler
            // has run.
            deviceChangeHandler.onObservingStateChanged(mappingHandler.hasAnyMappings())

            val cardInfo = cardDataManager.getOrCreateConfig(widgetCode)

            val devices = when (deviceIdList.isNotEmpty()) {
                true -> {
                    cardBindingManager.getVisibleDevices().filter { deviceIdList.contains(it.myDeviceId) }
                }

                else -> {
                    emptyList<Device>()
                }
            }

            RemoteCardEvent.displayCards(cardInfo.type, cardInfo.host.host, devices, false)

        }


    }

    override fun onResume(cardHost: CardHost) {
        Logger2.logger.info(TAG, "onResume: cardHost=${cardHost}")
        lifecycleWorkScope.launch {
            // Resume and pause only forward the host to the activity handler. No remote event is
            // reported for them.
            activityLifecycleHandler.handleResume(cardHost)
        }
    }

    override fun onPause(cardHost: CardHost) {
        Logger2.logger.info(TAG, "onPause: cardHost=$cardHost")
        lifecycleWorkScope.launch {
            activityLifecycleHandler.handlePause(cardHost)
        }
    }
}
