/*
 * Binds cards, identified by widget code, to device IDs and resolves which devices a card should
 * show. Binding calls write the persistent binding through cardsBindingManager, mirror it to
 * mappingHandler, and then queue a change notification on workScope. Temporary cards live only in
 * memory, in an immutable snapshot held by an AtomicReference; device resolution reads that
 * snapshot first and only then falls back to persistent bindings. getCardData turns the resolved
 * device IDs into a Bundle through cardDataManager. Click and detail-jump calls look up the
 * device, hand it to the controller matched by its app package and type name, and report
 * statistics through RemoteCardEvent.
 */
package com.oplus.mydevices.quickapp.action

import app.core.CardBindingManager
import app.core.CardData
import app.core.CardDeviceMapping
import app.core.CardNotificationManager
import app.core.ControllerRegistry
import app.core.Device
import app.core.Logger2
import app.core.WidgetConstants

import android.os.Bundle

import com.heytap.mydevices.statistics.case_.RemoteCardEvent
import com.oplus.mydevices.domain.entities.model.CardHost
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.mydevices.quickapp.manager.CardDataManager
import com.oplus.mydevices.remotecards.utils.CardsUtils

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 快应用卡片控制器
 *
 * 负责处理卡片与设备的绑定关系，以及卡片内容的更新和通知。
 */
class QuickAppCardAction(
    private val cardsBindingManager: CardBindingManager,
    private val cardDataManager: CardDataManager,
    private val cardNotificationManager: CardNotificationManager,
    private val deviceControllerFactory: ControllerRegistry,
    private val mappingHandler: CardDeviceMapping,
    private val workScope: CoroutineScope
) {

    // 临时卡片映射注册表 - 使用原子引用确保线程安全
    private val tmpCardMappings = AtomicReference(TmpCardMappings())
    /**
     * Immutable snapshot of temporary cards: tmpCards maps a temp code to its own device list, and
     * tmpCardToRealCard maps a temp code to the real card whose binding it borrows. The three
     * writers below move a code between the two maps or delete it from both, so a code is never in
     * both at once.
     */
    data class TmpCardMappings(
        val tmpCards: Map<String, List<String>> = emptyMap(),
        val tmpCardToRealCard: Map<String, String> = emptyMap()
    )

    /**
     * 绑定装修态卡片到设备
     * 为指定的卡片代码绑定多个设备
     */
    fun bindCardDevices(deviceIdList: List<String>, widgetCode: String) {
        // 更新持久化绑定关系
        cardsBindingManager.bindMultipleDevices(deviceIdList, widgetCode)

        // 更新内存映射
        mappingHandler.updateMapping(widgetCode, deviceIdList)

        // 通知快应用卡片内容变更
        notifyCardUpdate(widgetCode)

        // The persistent write and the memory mapping are both done before notifyCardUpdate runs,
        // so a listener reacting to the notification reads the new binding.
        Logger2.logger.infoWithTag("QuickAppCardAction", "Bound pack card devices: $deviceIdList to card: $widgetCode")
    }

    /**
     * 绑定单个设备到卡片
     */
    fun bindSingleDevice(deviceId: String, widgetCode: String) {
        // 更新持久化绑定关系
        cardsBindingManager.bindDevice(deviceId, widgetCode)

        // 更新内存映射
        mappingHandler.updateMapping(widgetCode, listOf(deviceId))

        // 通知快应用卡片内容变更
        notifyCardUpdate(widgetCode)

        Logger2.logger.infoWithTag("QuickAppCardAction", "Bound single device: $deviceId to card: $widgetCode")
    }

    /**
     * 创建临时卡片映射
     * 将临时卡片映射到真实卡片
     */
    fun createTmpCardMapping(widgetCode: String, oldWidgetCode: String) {
        // updateAndGet may rerun the lambda if another thread swaps the snapshot first, so the
        // lambda only builds a new copy and has no side effects. The code leaves tmpCards so it
        // resolves through oldWidgetCode's binding.
        tmpCardMappings.updateAndGet { mapping ->
            mapping.copy(
                tmpCards = mapping.tmpCards.minus(widgetCode),
                tmpCardToRealCard = mapping.tmpCardToRealCard.plus(widgetCode to oldWidgetCode)
            )
        }

        Logger2.logger.infoWithTag("QuickAppCardAction", "Created temporary card mapping: $widgetCode -> $oldWidgetCode")
    }

    /**
     * 创建临时卡片
     * 记录临时卡片代码及其直接绑定的设备
     */
    fun createTmpCard(widgetCode: String, deviceIdList: List<String>) {
        // This is the reverse of createTmpCardMapping: the code gains a direct device list and
        // loses any real-card redirect. deviceIdList.toList() stores a separate list, so later
        // changes to the caller's list don't leak into the snapshot.
        tmpCardMappings.updateAndGet { mapping ->
            mapping.copy(
                tmpCards = mapping.tmpCards.plus(widgetCode to deviceIdList.toList()),
                tmpCardToRealCard = mapping.tmpCardToRealCard.minus(widgetCode)
            )
        }

        Logger2.logger.infoWithTag("QuickAppCardAction", "Created temporary card: $widgetCode with devices: $deviceIdList")
    }

    /**
     * 解析绑定设备
     *
     * 这是关键的设备择优解析逻辑，确保无效映射不会被返回
     */
    fun resolveBindDevices(widgetCode: String, oldCard: String?): List<String> {
        // One snapshot is read once, so all lookups in this call see the same temp state even if
        // another thread updates it meanwhile.
        val mappings = tmpCardMappings.get()

        // 1. 检查临时直接绑定
        mappings.tmpCards[widgetCode]?.toList()?.let { devices ->
            Logger2.logger.debugWithTag("QuickAppCardAction", "[CardId:$widgetCode] Found tmp card direct binding: $devices")
            // A direct temp entry wins even when its list is empty.
            return devices
        }

        // 2. 检查临时映射到原始卡片
        mappings.tmpCardToRealCard[widgetCode]?.let { realCard ->
            val devices = cardsBindingManager.getBoundDeviceIds(realCard)?.toList()
            // A temp redirect whose real card has no devices falls through to the persistent
            // binding. Example: "B" maps to "A"; A bound to [d1] returns [d1], while A unbound
            // goes on to B's own binding.
            if (!devices.isNullOrEmpty()) {
                Logger2.logger.debugWithTag("QuickAppCardAction", "[CardId:$widgetCode] Found tmp card mapping to $realCard, devices: $devices")
                return devices
            }
        }

        // 3. 检查持久化绑定
        val directDevices = cardsBindingManager.getBoundDeviceIds(widgetCode)
        // Here a non-null but empty persistent list still returns, so the card-replacement step
        // below runs only when widgetCode has no binding entry at all.
        if (directDevices != null) {
            Logger2.logger.debugWithTag("QuickAppCardAction", "[CardId:$widgetCode] Found persistent binding: $directDevices")
            return directDevices
        }

        // 4. 处理卡片替换操作
        if (!oldCard.isNullOrBlank()) {
            // Replacement is taken only when the old card really has devices. Otherwise an unbound
            // oldCard ends in the empty result.
            val oldCardDevices = cardsBindingManager.getBoundDeviceIds(oldCard)
            if (!oldCardDevices.isNullOrEmpty()) {
                // This moves the binding instead of copying it: the result is whatever moveBinding
                // reports, and oldCard no longer needs to keep these devices afterwards.
                val devices = cardsBindingManager.moveBinding(oldCard, widgetCode)
                Logger2.logger.infoWithTag("QuickAppCardAction", "[CardId:$widgetCode] Replaced card binding from $oldCard, devices: $devices")
                return devices
            }
        }

        // 5. 无绑定设备
        Logger2.logger.debugWithTag("QuickAppCardAction", "[CardId:$widgetCode] No binding devices found (oldCard: $oldCard)")
        // The empty list is also what callers get for an unknown code with no oldCard.
        return emptyList()
    }

    /**
     * 获取卡片绑定设备
     *
     * 只获取绑定关系，不生成卡片内容
     */
    fun getCardBindDevices(widgetCode: String): List<String> {
        // Same chain as resolveBindDevices, minus the oldCard replacement step. An empty
        // persistent list and a missing one both give emptyList(), and nothing here writes
        // bindings.
        val mappings = tmpCardMappings.get()

        // 检查临时直接绑定
        mappings.tmpCards[widgetCode]?.toList()?.let { devices ->
            return devices
        }

        // 检查临时映射到原始卡片
        mappings.tmpCardToRealCard[widgetCode]?.let { realCard ->
            val devices = cardsBindingManager.getBoundDeviceIds(realCard)?.toList()
            if (!devices.isNullOrEmpty()) {
                return devices
            }
        }

        // 检查持久化绑定
        return cardsBindingManager.getBoundDeviceIds(widgetCode)?.toList() ?: emptyList()
    }

    /**
     * 获取已解析的设备
     * 确保无效映射不会被返回，支持优先级链：临时直接绑定 -> 临时映射到原始卡片 -> 直接绑定
     */
    fun getResolvedDevices(widgetCode: String): List<String> {
        // Follows the same three steps as getCardBindDevices. getCardData uses this one, so card
        // content never triggers a binding move.
        val mappings = tmpCardMappings.get()

        // 检查临时直接绑定
        mappings.tmpCards[widgetCode]?.toList()?.let { devices ->
            return devices
        }

        // 检查临时映射到原始卡片
        mappings.tmpCardToRealCard[widgetCode]?.let { realCard ->
            val devices = cardsBindingManager.getBoundDeviceIds(realCard)?.toList()
            if (!devices.isNullOrEmpty()) {
                return devices
            }
        }

        // 检查持久化绑定
        return cardsBindingManager.getBoundDeviceIds(widgetCode)?.toList() ?: emptyList()
    }

    /**
     * 获取卡片数据
     * 支持锁屏预览和临时卡片的特殊处理
     */
    fun getCardData(widgetCode: String, lockPreview: Boolean = false, tmpCard: Boolean = false): Bundle {
        // A flag passed in by the caller forces the mode, and otherwise the stored config or temp
        // registry decides. Example: lockPreview=false but the config is the lock-screen preview
        // config, so the preview path is still taken.
        val isLockScreenPreview = lockPreview || isLockScreenPreview(widgetCode)
        val isPhoneTileCard = tmpCard || isTmpCard(widgetCode)

        Logger2.logger.debugWithTag("QuickAppCardAction", "[CardId:$widgetCode] Get card data with resolved status, lockPreview=$isLockScreenPreview, tmpCard=$isPhoneTileCard")

        if (isLockScreenPreview) {
            // A lock-screen preview shows at most one device, the first visible one, whatever the
            // card is bound to. With no visible device it gets an empty list.
            val firstVisibleDevice = cardsBindingManager.getVisibleDevices().firstOrNull()
            val deviceId = firstVisibleDevice?.let { listOf(it.myDeviceId) } ?: emptyList()

            Logger2.logger.debugWithTag("QuickAppCardAction", "[CardId:$widgetCode] Get card data for lock screen preview card, first visible device: $deviceId")
            return cardDataManager.generateCardContent(widgetCode, deviceId)
        }

        // 核心设备择优解析逻辑
        val deviceId: List<String> = getResolvedDevices(widgetCode).also { devices ->
            Logger2.logger.debugWithTag("QuickAppCardAction", "[CardId:$widgetCode] Get card data, devices: $devices")
        }
        // Only this path passes the temp-card flag, because the preview path returns earlier with
        // the two-argument overload.
        return cardDataManager.generateCardContent(widgetCode, deviceId, isPhoneTileCard)
    }

    /**
     * 获取卡片信息
     * 返回卡片的基本配置信息
     */
    fun getCardInfo(widgetCode: String): CardData {
        return cardDataManager.getOrCreateConfig(widgetCode)
    }

    /**
     * 查找设备
     * 根据设备 ID 获取设备信息
     */
    fun findDevice(deviceId: String): Device? {
        val device = cardsBindingManager.getDevice(deviceId)
        if (device == null) {
            Logger2.logger.warnWithTag("QuickAppCardAction", "Device not found for id: $deviceId")
        }
        return device
    }

    /**
     * 获取绑定设备列表
     * 返回给定卡片代码的绑定设备列表
     */
    fun getBindDeviceList(widgetCode: String): List<Device>? {
        Logger2.logger.debugWithTag("QuickAppCardAction", "Get bind device list for widgetCode: $widgetCode")
        // A null from the binding manager is passed through as null, not turned into an empty
        // list, so callers can tell "no entry" from "no devices".
        var result: List<Device>? = cardsBindingManager.getDevicesForCard(widgetCode)
        if (result != null) {
            Logger2.logger.debugWithTag("QuickAppCardAction","Get bind device list for $widgetCode: ${result.size} devices")
        } else {
            result = null
        }
        return result
    }

    /**
     * 获取绑定设备列表中的第一个设备
     * 返回给定卡片代码的第一个绑定设备，如果没有绑定设备则返回 null
     */
    fun getFirstBindDevice(widgetCode: String): Device? {
        // A null device list is treated as empty, so the result is null both when the card is
        // unknown and when it has no devices.
        val devices: List<Device> = cardsBindingManager.getDevicesForCard(widgetCode) ?: emptyList()
        Logger2.logger.debugWithTag("QuickAppCardAction","Get bind device list for $widgetCode: ${devices.size} devices")
        val result: Device? = devices.firstOrNull()
        if (result != null) {
            Logger2.logger.debugWithTag("QuickAppCardAction", "Get bind device list for deviceId: ${result.myDeviceId}")
        } else {
            null
        }
        return result
    }

    /**
     * 处理绑定设备事件
     * 异步执行统计上报
     */
    @Suppress("unused")
    fun handleBindDeviceEvent(widgetCode: String) {
        // getCardInfo and the device lookup run inside the coroutine, so the caller returns before
        // the statistics are gathered. Click type "3" marks a bind event, "2" a device click and
        // "1" a jump to detail.
        workScope.launch {
            val cardInfo = getCardInfo(widgetCode)
            val defaultCardSpec = CardsUtils.getDefaultCardSpec(widgetCode)
            val deviceList = cardsBindingManager.getDevicesForCard(widgetCode) ?: emptyList()
            RemoteCardEvent.cardsClicked(
                cardSpec = defaultCardSpec,
                host = cardInfo.host,
                list = deviceList,
                clickType = "3"
            )
        }
    }

    /**
     * 处理设备点击事件
     * 将点击事件分发到对应的设备控制器
     */
    fun handleDeviceClick(deviceId: String, shortcutId: String, data: Any?, widgetCode: String = ""): Bundle {
        val device = findDevice(deviceId)
        if (device != null) {
            // A null data skips the controller entirely. If no controller matches the package and
            // type, the ?. call skips handleClick.
            data?.let {
                deviceControllerFactory.findController(device.deviceAppPackage, device.deviceType.name)?.handleClick(device, shortcutId, data)
                Logger2.logger.infoWithTag("QuickAppCardAction", "Handled device click: $deviceId, shortcut: $shortcutId value:${data}")
            }
        } else {
            Logger2.logger.warnWithTag("QuickAppCardAction", "Cannot handle device click, device not found: $deviceId")
        }
        // Statistics are reported only for a found device and a non-empty widgetCode, so the
        // default "" turns reporting off. Unlike the bind and jump events, the spec comes from the
        // stored specJson rather than CardsUtils defaults, and the report runs on the calling
        // thread.
        if (widgetCode.isNotEmpty() && device != null) {
            val cardInfo = getCardInfo(widgetCode)
            val defaultCardSpec = CardSpec.from(cardInfo.specJson)
            RemoteCardEvent.cardsClicked(
                cardSpec = defaultCardSpec,
                host = cardInfo.host,
                list = listOf(element = device),
                clickType = "2"
            )
        }
        // An empty Bundle is returned in every case, including a missing device.
        return Bundle()
    }

    /** A home card's indicator button: [status] true turns the device on, false turns it off. */
    fun onClickDot(deviceId: String, eventCode: String, status: Boolean) {
        // The Boolean becomes non-null data, so the controller is always reached when the device
        // exists.
        handleDeviceClick(deviceId, eventCode, status)
    }

    /**
     * 处理跳转设备详情事件
     * 异步执行统计上报
     */
    @Suppress("unused")
    fun handleJumpDeviceDetailEvent(widgetCode: String, deviceId: String) {
        workScope.launch {
            val cardInfo = getCardInfo(widgetCode)
            val defaultCardSpec = CardsUtils.getDefaultCardSpec(widgetCode)
            // An empty deviceId skips the lookup, and the event is reported with an empty device
            // list.
            val device = if (deviceId.isNotEmpty()) cardsBindingManager.getDevice(deviceId) else null
            RemoteCardEvent.cardsClicked(
                cardSpec = defaultCardSpec,
                host = cardInfo.host,
                list = if (device != null) listOf(device) else emptyList(),
                clickType = "1"
            )
        }
    }

    /**
     * 检查是否为锁屏预览卡片
     * 通过配置数据判断是否为锁屏预览模式
     */
    fun isLockScreenPreview(widgetCode: String): Boolean {
        val cardInfo = getCardInfo(widgetCode)
        // Both conditions must hold: a lock-screen host with any other config is treated as a
        // normal card.
        return cardInfo.host == CardHost.LOCK_SCREEN &&
                cardInfo.config == WidgetConstants.instance.lockScreenPreviewConfig
    }

    /**
     * 检查是否为临时卡片
     * 判断卡片是否在临时注册表中
     */
    fun isTmpCard(widgetCode: String): Boolean =
        tmpCardMappings.get().let { tmpCardMappings ->
            widgetCode in tmpCardMappings.tmpCards || widgetCode in tmpCardMappings.tmpCardToRealCard
        }

    /**
     * 跳转到设备详情
     * 交由设备对应的控制器处理跳转
     */
    fun jumpToDeviceDetail(deviceId: String): Bundle {
        val device = findDevice(deviceId)
        if (device != null) {
            deviceControllerFactory.findController(device.deviceAppPackage, device.deviceType.name)?.jumpToDetail(device)
            Logger2.logger.infoWithTag("QuickAppCardAction", "Jumped to device detail: $deviceId")
        } else {
            Logger2.logger.warnWithTag("QuickAppCardAction", "Cannot jump to device detail, device not found: $deviceId")
        }
        return Bundle()
    }

    /**
     * 通知卡片内容变更
     * 将卡片变更事件转发给快应用
     */
    fun notifyCardUpdate(widgetCode: String) {
        // The notification runs asynchronously, so this returns before it is sent, and its order
        // relative to other launched work is up to workScope.
        workScope.launch {
            cardNotificationManager.notifyCardChanged(listOf(widgetCode))
        }
    }

    /**
     * 移除临时卡片
     * 从临时卡片映射中移除指定的卡片代码
     */
    fun removeTmpCard(widgetCode: String) {
        // Removes the code from both maps, so afterwards isTmpCard is false and resolution uses
        // only persistent bindings. Removing an unknown code leaves the snapshot unchanged.
        tmpCardMappings.updateAndGet { mapping ->
            mapping.copy(
                tmpCards = mapping.tmpCards.minus(widgetCode),
                tmpCardToRealCard = mapping.tmpCardToRealCard.minus(widgetCode)
            )
        }
        Logger2.logger.infoWithTag("QuickAppCardAction", "Removed temporary card: $widgetCode")
    }

    companion object {

    }
}
