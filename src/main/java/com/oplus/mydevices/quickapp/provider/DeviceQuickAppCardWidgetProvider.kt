/*
 * Serves a quick-app device card host through a ContentProvider. call dispatches method strings to
 * handlers that pass card lifecycle events to QuickCardsController, and card data, clicks and page
 * jumps to QuickAppCardAction. openFile hands out cached device icons read-only. The lifecycle
 * handlers act only on cards that QuickAppCardAction reports as neither temporary nor lock-screen
 * previews. Both collaborators are resolved lazily from Koin, so nothing is set up in onCreate,
 * and the table-style operations do nothing.
 */
package com.oplus.mydevices.quickapp.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import app.core.Logger2
import app.core.QuickAppCardsUtils
import app.core.QuickCardsController
import com.oplus.mydevices.quickapp.action.QuickAppCardAction
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.koin.android.ext.android.inject
import java.io.File

class DeviceQuickAppCardWidgetProvider : ContentProvider() {

    /**
     * Koin's inject is lazy, so the instance is resolved on first access rather than when the
     * provider is created.
     */
    private val quickAppCardAction: QuickAppCardAction by inject()

    private val quickCardsLifecycleManagerUseCase: QuickCardsController by inject()

    /**
     * Used only by handleCardShow, which blocks on this dispatcher to resolve bound devices.
     */
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    /**
     * 设备图标缓存目录路径: cacheDir/device_image
     */
    private val iconDirectoryPath: String? by lazy {
        // Computed once on the first openFile call and then cached. A null context at that moment
        // leaves the cached value null, and every later openFile then returns null.
        context?.cacheDir?.let { File(it, "device_image").absolutePath }
    }

    override fun onCreate(): Boolean {
        // No setup is needed here because both dependencies and the icon path are resolved lazily.
        return true
    }

    /**
     * Card data is served only through call and openFile, so this and the other table operations
     * return null or 0.
     */
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = 0

    override fun delete(
        uri: Uri,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = 0

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        // 1. 从路径片段中提取文件名
        val pathSegments = uri.pathSegments
        // A URI with no path has no file name, so nothing is opened.
        if (pathSegments.isEmpty()) return null

        // 获取第一个片段作为文件名
        val fileName = pathSegments[0]
        // 只允许访问图标目录下的文件
        if (fileName.contains(File.separatorChar) || fileName == "..") return null
        val targetDir = iconDirectoryPath ?: return null

        val file = File(targetDir, fileName)
        // The requested mode is ignored: an existing file is always opened read-only, and a
        // missing one gives null.
        return if (file.exists()) {
            // 2. 直接打开文件并返回只读文件描述符
            ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        } else {
            null
        }
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        // A null arg becomes an empty card id, which handleJumpDeviceDetail uses to skip its
        // event.
        val cardId = arg.orEmpty()
        Logger2.i(
            TAG,
            "[CardId:$cardId] call, method: $method, extras: ${
                extras?.let { e ->
                    e.keySet()?.joinToString { key -> "$key=${e.get(key)}" }
                }
            }"
        )
        return when (method) {
            METHOD_ON_CARD_CREATE -> handleCardCreate(cardId, extras)
            METHOD_ON_CARD_DESTROY -> handleCardDestroy(cardId)
            METHOD_ON_CARD_SHOW -> handleCardShow(cardId, extras)
            METHOD_ON_CARD_HIDE -> handleCardHide(cardId)
            METHOD_GET_CARD_DATA -> quickAppCardAction.getCardData(cardId)
            METHOD_CLICK_EVENT -> handleClickEvent(cardId, extras)
            METHOD_BIND_DEVICE -> handleBindDevice(cardId)
            METHOD_JUMP_DEVICE_DETAIL -> handleJumpDeviceDetail(cardId, extras)
            METHOD_JUMP_DEVICE_HOME -> handleJumpDeviceHome()
            else -> Bundle()
        }
    }

    // 管理时机
    /**
     * add card to desktop
     */
    private fun handleCardCreate(
        cardId: String,
        @Suppress("UNUSED_PARAMETER") extras: Bundle?
    ): Bundle {
        // Temporary cards and lock-screen previews are not passed to the controller. The same
        // guard appears in the destroy, hide and show handlers.
        if (!quickAppCardAction.isTmpCard(cardId) && !quickAppCardAction.isLockScreenPreview(cardId)) {
            quickCardsLifecycleManagerUseCase.deleteWidget(cardId)
        }
        return Bundle()
    }

    /**
     * remove card from desktop
     */
    private fun handleCardDestroy(cardId: String): Bundle {
        if (!quickAppCardAction.isTmpCard(cardId) && !quickAppCardAction.isLockScreenPreview(cardId)) {
            quickCardsLifecycleManagerUseCase.bindDevices(
                cardId,
                quickAppCardAction.getCardBindDevices(cardId)
            )
        }
        return Bundle()
    }

    /**
     * card hide
     */
    private fun handleCardHide(cardId: String): Bundle {
        if (!quickAppCardAction.isTmpCard(cardId) && !quickAppCardAction.isLockScreenPreview(cardId)) {
            quickCardsLifecycleManagerUseCase.unbindDevices(
                cardId,
                quickAppCardAction.getCardBindDevices(cardId)
            )
        }
        return Bundle()
    }

    private fun handleCardShow(cardId: String, extras: Bundle?): Bundle {
        val isLockScreenPreview = quickAppCardAction.isLockScreenPreview(cardId)
        val isTmpCard = quickAppCardAction.isTmpCard(cardId)
        if (!isTmpCard && !isLockScreenPreview) {
            // The host supplies this under "replacedWidgetCode". The value is null when the key or
            // extras are absent.
            val oldCardId = extras?.getString(PROPERTY_OLD_CARD_ID)
            quickCardsLifecycleManagerUseCase.refreshDevices(
                cardId,
                runBlocking(ioDispatcher) {
                    quickAppCardAction.resolveBindDevices(cardId, oldCardId)
                }
            )
        }
        // Card data is returned for every card, including temporary and preview ones. The two
        // flags are passed through so getCardData can tell these cases apart.
        return quickAppCardAction.getCardData(cardId, isLockScreenPreview, isTmpCard)
    }

    // 用户交互
    private fun handleClickEvent(cardId: String, extras: Bundle?): Bundle {
        quickAppCardAction.handleDeviceClick(
            extras?.getString(PROPERTY_DEVICE_ID).orEmpty(),
            extras?.getString(PROPERTY_SHORT_CUT_ID).orEmpty(),
            extras?.keySet()?.let {
                // The Boolean takes priority when both keys are present. Otherwise valueInt is
                // read with a default of 0, so {deviceId=d1} gives ("d1", "", 0, cardId). Null
                // extras pass a null value.
                if (it.contains(PROPERTY_VALUE_BOOL)) {
                    extras.getBoolean(PROPERTY_VALUE_BOOL)
                } else {
                    extras.getInt(PROPERTY_VALUE_INT, 0)
                }
            },
            cardId
        )
        return Bundle()
    }

    // 添加设备
    /**
     * 添加设备
     */
    private fun handleBindDevice(cardId: String): Bundle {
        // The bind screen is opened with the card's service type before the bind event is recorded
        // for the card.
        QuickAppCardsUtils.clickToBindDeviceActivity(
            cardId,
            quickAppCardAction.getCardInfo(cardId).serviceType
        )
        quickAppCardAction.handleBindDeviceEvent(cardId)
        return Bundle()
    }

    // 页面跳转
    /**
     * 跳转设备详情页面
     */
    private fun handleJumpDeviceDetail(cardId: String, extras: Bundle?): Bundle {
        val deviceId = extras?.getString(PROPERTY_DEVICE_ID).orEmpty()
        // The Bundle from jumpToDeviceDetail is returned unchanged. An empty deviceId is still
        // passed through when the key is missing.
        return quickAppCardAction.jumpToDeviceDetail(deviceId).also {
            // The event is recorded only when the caller supplied a card id.
            if (cardId.isNotEmpty()) {
                quickAppCardAction.handleJumpDeviceDetailEvent(cardId, deviceId)
            }
        }
    }

    /**
     * 跳转我的设备首页
     */
    private fun handleJumpDeviceHome(): Bundle {
        QuickAppCardsUtils.clickToHome()
        return Bundle()
    }

    companion object {
        /**
         * These method names must match the strings the card host sends to call. Any other string
         * falls through to an empty Bundle.
         */
        private const val TAG = "DeviceQuickAppCardWidgetProvider"

        // 用户交互事件
        /**
         * 点击事件
         */
        const val METHOD_CLICK_EVENT = "com.oplus.mydevices.clickEvent"

        // 卡片生命周期
        /**
         * 卡片创建
         */
        const val METHOD_ON_CARD_CREATE = "com.oplus.mydevices.onCardCreate"

        /**
         * 卡片隐藏
         */
        const val METHOD_ON_CARD_HIDE = "com.oplus.mydevices.onCardHide"

        /**
         * 卡片销毁
         */
        const val METHOD_ON_CARD_DESTROY = "com.oplus.mydevices.onCardDestroy"

        /**
         * 卡片展示
         */
        const val METHOD_ON_CARD_SHOW = "com.oplus.mydevices.onCardShow"

        // 页面跳转指令
        /**
         * 跳转我的设备首页
         */
        const val METHOD_JUMP_DEVICE_HOME = "com.oplus.mydevices.jumpDeviceHome"

        /**
         * 跳转设备详情页面
         */
        const val METHOD_JUMP_DEVICE_DETAIL = "com.oplus.mydevices.jumpDeviceDetail"

        // 数据加载指令
        /**
         * 卡片数据加载
         */
        const val METHOD_GET_CARD_DATA = "com.oplus.mydevices.getCardData"

        // 添加设备
        /**
         * 添加设备
         */
        const val METHOD_BIND_DEVICE = "com.oplus.mydevices.bindDevice"

        // 旧卡片Id
        const val PROPERTY_OLD_CARD_ID = "replacedWidgetCode"

        // 携带参数
        const val PROPERTY_DEVICE_ID = "deviceId"

        // 携带参数
        const val PROPERTY_SHORT_CUT_ID = "shortcutId"

        // 携带参数
        const val PROPERTY_VALUE_BOOL = "valueBoolean"

        // 携带参数
        const val PROPERTY_VALUE_INT = "valueInt"
    }
}
