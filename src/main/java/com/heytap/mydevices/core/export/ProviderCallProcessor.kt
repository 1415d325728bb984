/*
 * Routes Binder calls by method name to handlers that check their arguments and then delegate to
 * the control-center manager, the linkage manager or the paired-device use case. Every path
 * returns a Bundle built by ResultFactory. A null args string or an unknown method gives code 1
 * before any handler runs. The picture-URI path maps a model name to an icon URI and grants
 * SystemUI read access to it. Each new grant revokes the previous one and reschedules a single
 * main-thread revoke ten seconds later, and grantedUri is the state shared by the synchronized
 * replace step and that callback.
 */
package com.heytap.mydevices.core.export

import app.core.BundleTransport
import app.core.ControlCenterManagerApi
import app.core.DeviceIconProvider
import app.core.LinkageManagerApi
import app.core.Logger2
import app.core.PairedDeviceUsecase
import app.core.ResultFactory
import app.core.StringRes

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.heytap.mydevices.common.utils.APPFeatureUtils
import com.heytap.mydevices.common.utils.ToastUtils
import com.oplus.mydevices.domain.entities.linkage.PairedDevice

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Binder 调用分发层。
 */
class ProviderCallProcessor(
    private val context: Context,
    private val pairedDeviceUsecase: PairedDeviceUsecase,
    private val linkageManager: LinkageManagerApi,
    private val controlCenterManager: ControlCenterManagerApi,
    private val defaultDispatcher: CoroutineDispatcher
) : BundleTransport {

    /**
     * Lazy, so the icon provider is built only when the first picture-URI request reaches
     * resolveDeviceIconUri.
     */
    private val iconHandler: DeviceIconProvider by lazy { DeviceIconProvider(context) }

    /**
     * 已授予 SystemUI URI 访问权限的 URI。
     */
    @Volatile
    private var grantedUri: Uri? = null

    /** 延迟撤销专用 Handler（懒加载，仅在需要时创建）。 */
    private val revokeHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /** 延迟撤销已授予的 URI（Handler.postDelayed 到期回调）。 */
    private fun delayedRevokeUriPermission() {
        // Copies the volatile field into a local once, so the null check and the revoke use the
        // same URI; the field is not cleared here, so the next replaceGrantedUri revokes this URI
        // again.
        val uriToRevoke = grantedUri ?: return
        // This runs as a main-looper callback, so revoke failures are caught and logged rather
        // than thrown out of the Handler.
        try {
            context.revokeUriPermission(
                "com.android.systemui",
                uriToRevoke,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        } catch (e: SecurityException) {
            Logger2.warn(TAG, "delayed revokeUriPermission failed: ${e.message}")
        } catch (e: IllegalArgumentException) {
            Logger2.warn(TAG, "delayed revokeUriPermission invalid uri: ${e.message}")
        }
    }

    /**
     * Binder 入口：按方法名分发并返回统一结构的 [Bundle]。
     *
     * @param method Binder 方法名。
     * @param args   调用参数字符串（可 null）。
     * @param extras 附加数据（可 null）。
     */
    override fun call(method: String, args: String?, extras: Bundle?): Bundle {
        Logger2.info(TAG, "call: method=$method, arg=$args")
        // The null check applies to every method, including writeDevicesNumToSettings, which never
        // reads args.
        if (args == null) {
            Logger2.warn(TAG, "arg is null")
            return ResultFactory.create(1)
        }
        // Method names match exactly and case-sensitively; each branch returns, so reaching the
        // code after this block means no name matched.
        when (method) {
            "getPanelDeviceList" -> return handlePanelDeviceList(args, extras)
            "pairing_status" -> return handlePairingStatus(args, extras)
            "writeDevicesNumToSettings" -> return controlCenterManager.writeDevicesNumToSettings()
            "getDeviceIcon" -> return handleDeviceIcon(args, extras)
            "connect_status" -> return handleConnectStatus(args, extras)
            "panel_state" -> return handlePanelState(args, extras)
            "getPictureUriByType" -> return handlePictureUriByType(args, extras)
        }
        Logger2.warn(TAG, "don't define this method")
        return ResultFactory.create(1)
    }

    /**
     * 将 Binder 传来的机型名称映射为设备图标 URI，不支持的机型返回 null。
     */
    private fun resolveDeviceIconUri(iconType: String): String? {
        // Destructures into a device type and a pro flag; for example the "AirPods Pro 2" entry
        // yields 2001 and true, which are passed unchanged to getAirpodsIcon, while any name not
        // listed returns null before the provider is touched.
        val (deviceType, isPro) = when (iconType) {
            "AirPods 1",
            "AirPods 2",
            "AirPods 3",
            "AirPods 4",
            "AirPods Pro 1" ->
                2001 to false
            "AirPods 4 (ANC)" ->
                2001 to false
            "AirPods Pro 2",
            "AirPods Pro 3" ->
                2001 to true
            "AirPods Max" ->
                2000 to true
            else -> return null
        }
        // The provider may still return null or an empty string, which the caller treats as an
        // unsupported type.
        return iconHandler.getAirpodsIcon(deviceType, isPro)
    }

    /** HANDLER: 设备图标请求。 */
    private fun handleDeviceIcon(action: String, extras: Bundle?): Bundle {
        if (extras == null) {
            return ResultFactory.create(2)
        }
        // Clears the caller's identity so the manager runs with this app's own permissions, then
        // restores it before returning.
        val ident = Binder.clearCallingIdentity()
        val result = controlCenterManager.getDeviceIcon(extras)
        Binder.restoreCallingIdentity(ident)
        return result
    }

    /** HANDLER: 控制中心设备列表请求。 */
    private fun handlePanelDeviceList(action: String, extras: Bundle?): Bundle {
        if (extras == null) {
            return ResultFactory.create(2)
        }
        // Unlike the icon handler, this call keeps the caller's Binder identity.
        return controlCenterManager.getPanelDeviceList(extras)
    }

    /** HANDLER: 按类型获取图片URI，并授予 SystemUI 读取权限。 */
    private fun handlePictureUriByType(action: String, extras: Bundle?): Bundle {
        if (extras == null) {
            return ResultFactory.create(2)
        }

        val type = extras.getString("type")
        // Whitespace-only types are rejected with code 2, the same code as a missing extras
        // bundle.
        if (type.isNullOrBlank()) {
            Logger2.warn(TAG, "getPictureUriByType: type is null or blank")
            return ResultFactory.create(2)
        }

        val uriString = resolveDeviceIconUri(type)
        // An unresolvable type gives code 1, distinct from code 2 for missing input.
        if (uriString.isNullOrEmpty()) {
            Logger2.warn(TAG, "getPictureUriByType: unsupported type $type")
            return ResultFactory.create(1)
        }

        // 授予 SystemUI URI 访问权限（在返回 URI 之前）
        val ident = Binder.clearCallingIdentity()
        // The finally block restores the caller identity on every exit, including the early return
        // on a malformed URI.
        try {
            val uri = Uri.parse(uriString)
            replaceGrantedUri(uri)
        } catch (e: IllegalArgumentException) {
            Logger2.error(TAG, "getPictureUriByType: invalid URI format $uriString", e)
            return ResultFactory.create(1)
        } finally {
            Binder.restoreCallingIdentity(ident)
        }

        // Returns the original string rather than the parsed Uri, with code 0.
        val uriBundle = Bundle().apply { putString("uri", uriString) }
        return ResultFactory.create(0, bundle = uriBundle)
    }

    /** 撤销旧 URI 授权，授予新 URI，并启动 10 秒延迟撤销。 */
    @Synchronized
    private fun replaceGrantedUri(newUri: Uri) {
        // @Synchronized makes revoke-old, grant-new, store and reschedule one step when several
        // Binder threads call at once.
        grantedUri?.let { old ->
            try {
                context.revokeUriPermission(
                    "com.android.systemui",
                    old,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            } catch (e: SecurityException) {
                Logger2.warn(TAG, "revokeUriPermission failed: ${e.message}")
            } catch (e: IllegalArgumentException) {
                Logger2.warn(TAG, "revokeUriPermission invalid uri: ${e.message}")
            }
        }
        // grantedUri is assigned only after this grant returns, so a throwing grant leaves the
        // field unchanged.
        context.grantUriPermission(
            "com.android.systemui",
            newUri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION
        )
        // The volatile write makes the new URI visible to the delayed callback on the main thread.
        grantedUri = newUri
        // 移除旧延迟任务，仅保留最近一次的延迟撤销任务
        revokeHandler.removeCallbacksAndMessages(null)

        // 10s 后延迟撤销权限
        revokeHandler.postDelayed(::delayedRevokeUriPermission, 10_000L)
    }

    /**
     * 连接/断开状态切换（当前仅支持 disconnect）。
     *
     * @param args   状态字符串（"disconnect"）。
     * @param extras 携带的扩展数据（必须非 null）。
     */
    private fun handleConnectStatus(args: String, extras: Bundle?): Bundle {
        // The feature check comes first, so with the feature off the result is 5 even when extras
        // is null.
        if (!APPFeatureUtils.isAudioSwitchAvailable) {
            return ResultFactory.create(5)
        }
        if (extras == null) {
            return ResultFactory.create(2)
        }

        // Launches in a new scope that is not kept and returns 0 at once, before the disconnect
        // runs and even for an unrecognised args value.
        CoroutineScope(defaultDispatcher).launch {
            when (args) {
                "disconnect" -> linkageManager.disconnect(extras)
                else -> Logger2.warn(TAG, "invalid argument:$args")
            }
        }
        return ResultFactory.create(0)
    }

    /**
     * 配对状态变更（当前仅支持 cancel_device_pairing）。
     *
     * 执行顺序：校验参数 → 查询设备是否存在 → 解除 Binder 身份 →
     * 更新已配对设备 boundStatus → 恢复身份 → 返回结果。
     *
     * @param state  状态字符串（"cancel_device_pairing"）。
     * @param extras 携带的扩展数据（必须含 deviceId 与 mac）。
     */
    private fun handlePairingStatus(state: String, extras: Bundle?): Bundle {
        if (!APPFeatureUtils.isAudioSwitchAvailable) {
            return ResultFactory.create(5)
        }
        // extras may be null here; enterFrom falls back to 0, and Bundle.getInt also gives 0 for a
        // missing key.
        val deviceId = extras?.getString("deviceId")
        val macAddr = extras?.getString("mac")
        val enterFrom = extras?.getInt("event_enter_from") ?: 0

        // 参数校验前置：空值/空字符串统一拦截
        if (deviceId.isNullOrBlank() || macAddr.isNullOrEmpty()) {
            return ResultFactory.create(2)
        }

        // Any other state passes validation but ends with code 2.
        if (state == "cancel_device_pairing") {
            // 查询设备记录是否存在
            val dbDevice: PairedDevice? = runBlocking { pairedDeviceUsecase.getPairedDevice(deviceId) }
            // A missing record is reported as code 0, the same code the success path returns.
            if (dbDevice == null) {
                Logger2.warn(TAG, "$deviceId is not exit")
                return ResultFactory.create(0)
            }

            Logger2.warn(TAG, "handlePairingStatus, set boundStatus invalid")
            // Identity stays cleared across the field changes, the database update and the toast.
            val ident = Binder.clearCallingIdentity()
            dbDevice.apply {
                this.boundStatus = 2
                this.timeStamp = System.currentTimeMillis()
            }
            // runBlocking holds the Binder thread until the update finishes; its value becomes the
            // result code unchanged, and any nonzero value also shows a short toast.
            val updatedRows = runBlocking { pairedDeviceUsecase.updatePairedDevice(dbDevice, enterFrom) }
            if (updatedRows != 0) {
                val toast = context.getString(StringRes.cancelPairingFailed)
                ToastUtils.showShortToast(toast)
            }
            Binder.restoreCallingIdentity(ident)
            return ResultFactory.create(updatedRows)
        }
        return ResultFactory.create(2)
    }

    /**
     * HANDLER: 控制中心面板状态变更。
     * 当前支持：panel_resume（恢复）、panel_pause（暂停）。
     */
    private fun handlePanelState(state: String, extras: Bundle?): Bundle {
        if (extras == null) {
            return ResultFactory.create(2)
        }

        // Any state other than the two listed gives code 2.
        return when (state) {
            "panel_resume" -> controlCenterManager.resumePanel(extras)
            "panel_pause" -> controlCenterManager.pausePanel(extras)
            else -> ResultFactory.create(2)
        }
    }

    companion object {
        /**
         * Shared log tag for every message from this class.
         */
        private const val TAG = "ProviderCallProcessor"
    }
}
