/*
 * Base class for one card instance. It holds the card's identifying metadata, which comes either
 * from a create-request Bundle or from JSON restored from storage, and it also holds the last data
 * pushed to the host. Host requests arrive through createCard, handleCardEvent and requestData;
 * each one stamps lastActiveTime and then hands off to an overridable on* hook. updateCard caches
 * new data and asks CardWidgetManager to notify observers. The manager compares lastActiveTime
 * against its timeout, then calls setDisable and onCardDestroy on cards that have been idle too
 * long.
 */
package org.brivirel.litecard

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

abstract class CardWidget(val context: Context) {
    companion object {
        /**
         * 卡片路由path
         */
        const val PARAM_PATH = "path"
        /**
         * 卡片host
         */
        const val PARAM_HOST = "host"

        /**
         * Key for the scene string; both setupInfo overloads copy it into scene, and
         * CardWidgetManager persists it.
         */
        const val PARAM_SCENE = "scene"

        /**
         * 卡片缓存优先
         */
        const val PARAM_CACHE_FIRST = "cache_first"

        /**
         * 返回结果
         * - 0: 成功
         * - CODE_PERMISSION_ERROR: 权限不足
         * - CODE_PARAM_ERROR: 参数错误
         */
        const val PARAM_CODE = "code"

        /**
         * 卡片数据
         */
        const val PARAM_DATA = "data"

        /**
         * 卡片 instanceId
         */
        const val PARAM_INSTANCEID = "instanceId"

        /**
         * 卡片包名,长code
         */
        const val PARAM_MCARDPACKAGE = "package"

        /**
         * 卡片快应用版本号
         */
        const val PARAM_VERSION = "version"

        /**
         * 卡片sha256
         */
        const val PARAM_SHA256 = "sha256"

        /**
         * size
         */
        const val PARAM_SIZE = "size"

        /**
         * Key for the short id, which CardWidgetManager.getCardWidgetsByShortId matches widgets
         * on.
         */
        const val PARAM_SHORTID = "shortId"

        /**
         * 最低provider版本
         */
        const val PARAM_MIN_PROVIDER_VERSION = "min_provider_version"

        /**
         *  当前的 provider package 包名
         */
        const val PARAM_PROVIDER_PACKAGE = "provider_package"

        /**
         *  平台版本号
         */
        const val PARAM_PLATFORM_VERSION = "platform_version"

        /**
         * Key for the status text that goes with PARAM_CODE; the default replies here send
         * "success" with code 0.
         */
        const val PARAM_MESSAGE = "message"
        const val CODE_SUCCESS = 0
        const val CODE_PERMISSION_ERROR = -1
        const val CODE_PARAM_ERROR = -2
        const val INVALID_CARD = -3
    }

    /**
     * Starts true and is only ever cleared, by setDisable when the manager expires the widget;
     * nothing here sets it back.
     */
    private val enable = AtomicBoolean(true)

    // 卡片重要参数
    var instanceId: String? = null
    var shortId: String? = null
    var mPackage: String? = null
    var path: String? = null
    var host: String? = null
    var scene: String? = null
    var version: String? = null
    var sha256: String? = null
    var size: String? = null
    var minProviderVersion: String? = null
    var providerPackage: String? = null
    var platformVersion: String? = null
    // 卡片数据
    private var data: JSONObject? = null

    /**
     * Uptime in milliseconds of the last create, event or data request; updateCard leaves it
     * unchanged. The manager compares it with SystemClock.uptimeMillis, so it must stay on that
     * clock.
     */
    var lastActiveTime: Long = 0
        private set

    fun isEnable(): Boolean = enable.get()

    /**
     * A missing key becomes an empty string rather than null, so every field is non-null after
     * this call.
     */
    internal fun setupInfo(bundle: Bundle) {
        instanceId = bundle.getString(PARAM_INSTANCEID, "")
        shortId = bundle.getString(PARAM_SHORTID, "")
        mPackage = bundle.getString(PARAM_MCARDPACKAGE, "")
        path = bundle.getString(PARAM_PATH, "")
        host = bundle.getString(PARAM_HOST, "")
        scene = bundle.getString(PARAM_SCENE, "")
        version = bundle.getString(PARAM_VERSION, "")
        sha256 = bundle.getString(PARAM_SHA256, "")
        size = bundle.getString(PARAM_SIZE, "")
        minProviderVersion = bundle.getString(PARAM_MIN_PROVIDER_VERSION, "")
        providerPackage = bundle.getString(PARAM_PROVIDER_PACKAGE, "")
        platformVersion = bundle.getString(PARAM_PLATFORM_VERSION, "")
    }

    /**
     * Restores metadata from the JSON that CardWidgetManager saved; optString yields an empty
     * string for any absent key.
     */
    internal fun setupInfo(json: JSONObject) {
        instanceId = json.optString(PARAM_INSTANCEID)
        mPackage = json.optString(PARAM_MCARDPACKAGE)
        path = json.optString(PARAM_PATH)
        host = json.optString(PARAM_HOST)
        scene = json.optString(PARAM_SCENE)
        version = json.optString(PARAM_VERSION)
        sha256 = json.optString(PARAM_SHA256)
        size = json.optString(PARAM_SIZE)
        shortId = json.optString(PARAM_SHORTID)
        minProviderVersion = json.optString(PARAM_MIN_PROVIDER_VERSION)
        providerPackage = json.optString(PARAM_PROVIDER_PACKAGE)
        platformVersion = json.optString(PARAM_PLATFORM_VERSION)
    }

    /**
     * 创建卡片
     */
    internal fun createCard(bundle: Bundle): Bundle {
        // Stamped before the hook runs so that creation counts as activity for the inactivity
        // timeout.
        lastActiveTime = SystemClock.uptimeMillis()
        return onCardCreate(bundle)
    }

    /**
     * Default creation reply: code CODE_SUCCESS (0) and message "success"; subclasses override
     * this to return their own result.
     */
    open fun onCardCreate(bundle: Bundle): Bundle {
        val response = Bundle()
        response.putInt(PARAM_CODE, 0)
        response.putString(PARAM_MESSAGE, "success")
        return response
    }

    /**
     * 更新卡片数据，服务主动回调client
     * @param data 卡片数据
     * @param notify 是否主动通知宿主，默认为true
     */
    fun updateCard(data: JSONObject, notify: Boolean = true) {
        // Stored before notifying, so a host that reacts by calling requestData with cache_first
        // gets this data. With notify false, only the cache changes: no change notification is
        // sent and no inactivity check is started.
        this.data = data
        if (notify) {
            CardWidgetManager.notifyWidgetDataChange(context, this)
        }
    }

    /**
     * 当前数据
     */
    val currentData: JSONObject?
        get() = data

    /**
     * 卡片事件
     */
    abstract fun onCardEvent(bundle: Bundle): Bundle

    internal fun handleCardEvent(bundle: Bundle): Bundle {
        // Counts an event as activity, so a pending inactivity check spares this widget.
        lastActiveTime = SystemClock.uptimeMillis()
        return onCardEvent(bundle)
    }

    /**
     * 请求数据
     */
    abstract fun onCardUpdate(bundle: Bundle): Bundle

    internal fun requestData(bundle: Bundle): Bundle {
        lastActiveTime = SystemClock.uptimeMillis()
        // When the request sets cache_first and updateCard has stored data, the reply is built
        // here without calling onCardUpdate. For example, after updateCard({"t":1}) the reply has
        // code 0 and data "{"t":1}". Otherwise, including before any updateCard, onCardUpdate
        // answers.
        return if (bundle.getBoolean(PARAM_CACHE_FIRST) && data != null) {
            val response = Bundle()
            response.putInt(PARAM_CODE, CODE_SUCCESS)
            response.putString(PARAM_MESSAGE, "success")
            response.putString(PARAM_DATA, data.toString())
            response
        } else {
            onCardUpdate(bundle)
        }
    }

    /**
     * 数据订阅
     */
    abstract fun onCardSubscribe(bundle: Bundle): Bundle

    /**
     * 取消数据订阅
     */
    abstract fun onCardUnsubscribe(bundle: Bundle): Bundle

    /**
     * 销毁，调用代表卡片被移除
     */
    abstract fun onCardDestroy()

    /**
     * Called by CardWidgetManager's timeout handler just before the widget is unregistered and
     * onCardDestroy runs.
     */
    internal fun setDisable() {
        enable.set(false)
    }

    override fun toString(): String {
        return "hap://widget/$mPackage/$path/$instanceId@${hashCode()}"
    }
}
