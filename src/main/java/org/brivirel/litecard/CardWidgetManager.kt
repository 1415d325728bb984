/*
 * Process-wide registry that maps card URIs to CardWidget implementation class names and creates
 * instances by reflection. It keeps live instances in memory by instanceId and saves their
 * metadata as JSON in a private SharedPreferences file. setCardWidgetConfig must be called before
 * any widget can be created or reloaded, and setAuthority before data-change notifications go out.
 * Lookups fall back to a one-time reload of the saved entries, so cards survive a process restart.
 * A main-looper Handler runs a per-widget inactivity check that disables, unregisters and destroys
 * widgets idle longer than ACTIVE_TIME.
 */
package org.brivirel.litecard

import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.util.Log
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

object CardWidgetManager {

    /**
     * Maps instanceId to live widget. Every access shown holds this map's monitor, including
     * initCardWidgets through its callers.
     */
    private val cardWidgetImplMap = HashMap<String, CardWidget>()
    /**
     * Maps a card URI, in generateCardUri form, to a class name; insertion-ordered and only ever
     * added to.
     */
    private val cardWidgetConfigMap = LinkedHashMap<String, String>()
    /**
     * Read-only view backed by the same map, so later setCardWidgetConfig calls show through.
     */
    val cardWidgetConfig: Map<String, String>
        get() = cardWidgetConfigMap

    const val CARD_WIDGET_PREF = "card_widget_pref"
    private const val TAG = "CardWidgetManager"

    // 10分钟超时
    private const val ACTIVE_TIME = 10 * 1000 * 60
    /**
     * Authority for content change notifications; while it is empty, notifyWidgetDataChange only
     * logs and returns.
     */
    private var authority = ""

    /**
     * Set once a full reload from preferences completes. The early exits for an empty config or
     * missing preferences leave it false, so a later call retries.
     */
    private val initState: AtomicBoolean = AtomicBoolean(false)

    /**
     * A message with what 0 and a widget as obj is the inactivity check; it fires ACTIVE_TIME
     * (600000 ms) after posting. A widget whose lastActiveTime is older than that is disabled,
     * removed and destroyed. A widget touched in the meantime survives, and no new check is posted
     * until its next data-change notification.
     */
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> {
                    val widget = msg.obj as CardWidget
                    if (SystemClock.uptimeMillis() - widget.lastActiveTime > ACTIVE_TIME) {
                        widget.setDisable()
                        widget.instanceId?.let { id -> removeWidget(widget.context, id) }
                        Log.d(TAG, "$widget maybe removed")
                        widget.onCardDestroy()
                    }
                }
            }
        }
    }

    fun setAuthority(auth: String) {
        this.authority = auth
    }

    /**
     * Merges into the existing config; a URI that is already present takes the new class name.
     */
    fun setCardWidgetConfig(configMap: Map<String, String>) {
        cardWidgetConfigMap.putAll(configMap)
    }

    internal fun generateCardUri(rpkPkg: String?, path: String?): String {
        if (rpkPkg == null || path == null) {
            // rpkPkg和path是用来计算生成的uri
            Log.w(TAG, "rpkPkg == null || path == null")
            return ""
        }
        val sb = StringBuilder("hap://widget/$rpkPkg")
        if (path.startsWith("/")) {
            sb.append(path)
        } else {
            sb.append('/')
            sb.append(path)
        }
        if (sb.endsWith('/')) {
            sb.deleteCharAt(sb.length - 1)
        }
        return sb.toString()
    }

    /**
     * Loads every saved widget whose URI is configured, reusing any instance already in the map
     * and building the rest by reflection. The filter acts as a visitor: callers collect matches
     * inside it and return true, so every loaded widget is kept; returning false leaves that
     * widget out of the map.
     */
    private fun initCardWidgets(context: Context, filter: (CardWidget.() -> Boolean)?) {
        if (initState.get()) {
            Log.w(TAG, "widgets have been init")
            return
        }
        if (cardWidgetConfigMap.isEmpty()) {
            Log.e(
                TAG, "CardWidgetConfig is empty, please call setCardWidgetConfig first."
            )
            return
        }
        val sp: SharedPreferences? = context.getSharedPreferences(CARD_WIDGET_PREF, Context.MODE_PRIVATE)
        if (sp == null) {
            Log.w(TAG, "sp is null")
            return
        }
        Log.d(TAG, "initCardWidgets -> sp size : ${sp.all.size}")
        sp.all.forEach {
            try {
                val json = JSONObject(it.value as String)
                val instanceId = json.optString(CardWidget.PARAM_INSTANCEID)
                val rpkPkg = json.optString(CardWidget.PARAM_MCARDPACKAGE)
                val path = json.optString(CardWidget.PARAM_PATH)
                val uri = generateCardUri(rpkPkg, path)
                // Entries with no configured class are skipped but stay in preferences.
                val clazzName = cardWidgetConfigMap[uri] ?: return@forEach
                val existing = cardWidgetImplMap[instanceId]
                val widget = existing ?: newCardWidget(clazzName, context)
                if (widget != null) {
                    // Only fresh instances take the stored metadata; an existing instance keeps
                    // its in-memory state.
                    if (existing == null) widget.setupInfo(json)
                    if (filter != null) {
                        if (widget.filter()) {
                            cardWidgetImplMap[instanceId] = widget
                        }
                    } else {
                        cardWidgetImplMap[instanceId] = widget
                    }
                }
            } catch (e: Exception) {
                // Any entry that throws while loading is deleted from preferences, so it is not
                // retried.
                Log.w(TAG, "generate widget#${it.key} fail : ${e.message}")
                sp.edit().remove(it.key).apply()
            }
        }
        initState.compareAndSet(false, true)
    }

    /**
     * Needs a constructor that takes exactly one Context, which may be non-public because access
     * is forced. Any failure, including a class that is not a CardWidget, is printed and yields
     * null.
     */
    private fun newCardWidget(implClazz: String, context: Context): CardWidget? {
        try {
            val clazz = Class.forName(implClazz)
            val constructor = clazz.getDeclaredConstructor(Context::class.java)
            constructor.isAccessible = true
            return constructor.newInstance(context) as CardWidget
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Writes the metadata under the keys setupInfo(JSONObject) reads back when initCardWidgets
     * restores the widget.
     */
    private fun saveWidget(context: Context, widget: CardWidget) {
        Log.d(TAG, "saveWidget : ${widget.instanceId}")
        synchronized(cardWidgetImplMap) {
            widget.instanceId?.let { cardWidgetImplMap[it] = widget }
        }
        val sp = context.getSharedPreferences(CARD_WIDGET_PREF, Context.MODE_PRIVATE)
        val json = JSONObject()
        json.put(CardWidget.PARAM_INSTANCEID, widget.instanceId)
        json.put(CardWidget.PARAM_MCARDPACKAGE, widget.mPackage)
        json.put(CardWidget.PARAM_PATH, widget.path)
        json.put(CardWidget.PARAM_HOST, widget.host)
        json.put(CardWidget.PARAM_SCENE, widget.scene)
        json.put(CardWidget.PARAM_VERSION, widget.version)
        json.put(CardWidget.PARAM_SHA256, widget.sha256)
        json.put(CardWidget.PARAM_SIZE, widget.size)
        json.put(CardWidget.PARAM_SHORTID, widget.shortId)
        json.put(CardWidget.PARAM_MIN_PROVIDER_VERSION, widget.minProviderVersion)
        json.put(CardWidget.PARAM_PROVIDER_PACKAGE, widget.providerPackage)
        json.put(CardWidget.PARAM_PLATFORM_VERSION, widget.platformVersion)
        sp?.edit()?.putString(widget.instanceId, json.toString())?.apply()
    }

    /**
     * Every call builds a new instance, so any widget already stored under the same instanceId is
     * replaced in memory and in preferences. Throws when the config is empty, the URI is
     * unconfigured or instantiation fails.
     */
    @Throws(Exception::class)
    fun createCardWidget(context: Context, bundle: Bundle): CardWidget {
        Log.d(TAG, "careateCardWidget:")
        if (cardWidgetConfigMap.isEmpty()) {
            Log.e(TAG, "CardWidgetConfig of CardWidgetProvider is empty")
            throw Exception("CardWidgetConfig of CardWidgetProvider is empty")
        }
        val uri = generateCardUri(
            bundle.getString(CardWidget.PARAM_MCARDPACKAGE), bundle.getString(CardWidget.PARAM_PATH)
        )
        val clazzName = cardWidgetConfigMap[uri]
        if (clazzName != null) {
            val widget = newCardWidget(clazzName, context)
            if (widget != null) {
                widget.setupInfo(bundle)
                saveWidget(context, widget)
                return widget
            }
        }
        val errorMsg = "no CardWidget support for $uri"
        Log.w(TAG, errorMsg)
        throw Exception(errorMsg)
    }

    /**
     * Loads saved widgets only when the id is not in memory. Once initState is set, that load is
     * skipped, so an unknown id returns null.
     */
    fun getCardWidget(context: Context, instanceId: String?): CardWidget? {
        Log.d(TAG, "getCardWidget : $instanceId")
        synchronized(cardWidgetImplMap) {
            return cardWidgetImplMap[instanceId] ?: run {
                var widget: CardWidget? = null
                // Picks out the matching instance while still letting every loaded widget into the
                // map.
                initCardWidgets(context) {
                    if (this.instanceId == instanceId) {
                        widget = this
                    }
                    true
                }
                return widget
            }
        }
    }

    /**
     * Matches on the generateCardUri form of each widget's package and path.
     */
    fun getCardWidgets(context: Context?, cardUri: String): List<CardWidget> {
        Log.w(TAG, "getCardWidgets : $cardUri")
        val widgets = ArrayList<CardWidget>()
        synchronized(cardWidgetImplMap) {
            // Preferences are read until loading has run, and context must be non-null when the
            // map is empty. If loading already ran, an empty map gives an empty list.
            if (!initState.get() && (context != null || cardWidgetImplMap.isEmpty())) {
                // During loading, results come only from the entries the visitor sees, not from a
                // separate scan of the map.
                initCardWidgets(context!!) {
                    if (generateCardUri(mPackage, path) == cardUri) {
                        widgets.add(this)
                    }
                    true
                }
                return widgets
            }
            cardWidgetImplMap.forEach {
                if (generateCardUri(it.value.mPackage, it.value.path) == cardUri) {
                    widgets.add(it.value)
                }
            }
        }
        return widgets
    }

    /**
     * Follows the same loading rule as getCardWidgets but matches on shortId instead of URI.
     */
    fun getCardWidgetsByShortId(context: Context?, shortId: String): List<CardWidget> {
        Log.w(TAG, "getCardWidgetsByShortId : $shortId")
        val widgets = ArrayList<CardWidget>()
        synchronized(cardWidgetImplMap) {
            if (!initState.get() && (context != null || cardWidgetImplMap.isEmpty())) {
                initCardWidgets(context!!) {
                    if (this.shortId.equals(shortId)) {
                        widgets.add(this)
                    }
                    true
                }
                return widgets
            }
            cardWidgetImplMap.forEach {
                if (it.value.shortId.equals(shortId)) {
                    widgets.add(it.value)
                }
            }
        }
        return widgets
    }

    /**
     * 标注卡片存活
     */
    internal fun notifyWidgetAlive(widget: CardWidget) {
        // Cancels the pending check, so the next notifyWidgetDataChange starts a fresh full
        // timeout.
        if (mHandler.hasMessages(0, widget)) {
            // 重置过期时间
            mHandler.removeMessages(0, widget)
        }
    }

    internal fun notifyWidgetDataChange(ctx: Context, widget: CardWidget) {
        Log.d(TAG, "notifyWidgetDataChange:")
        if (authority.isEmpty()) {
            Log.e(TAG, "please setup authority of CardWidgetProvider first.")
            return
        }
        val uri = Uri.parse(generateCardUri(widget.mPackage, widget.path)).buildUpon()
            .scheme(ContentResolver.SCHEME_CONTENT).authority(authority).appendPath(widget.instanceId).build()
        ctx.contentResolver.notifyChange(uri, null)
        // Only the first notification posts a check; later ones do not delay it, so lastActiveTime
        // alone spares widgets that are still active.
        if (!mHandler.hasMessages(0, widget)) {
            // 标记过期时间
            val msg = mHandler.obtainMessage(0, widget)
            mHandler.sendMessageDelayed(msg, ACTIVE_TIME.toLong())
        }
    }

    /**
     * Removes the widget from memory and preferences and cancels its pending check; it does not
     * disable or destroy the widget.
     */
    fun removeWidget(ctx: Context, instanceId: String) {
        Log.d(TAG, "removeWidget : $instanceId")
        val removed = synchronized(cardWidgetImplMap) {
            cardWidgetImplMap.remove(instanceId)
        }
        ctx.getSharedPreferences(CARD_WIDGET_PREF, Context.MODE_PRIVATE)?.edit()?.remove(instanceId)?.apply()
        if (removed != null && mHandler.hasMessages(0, removed)) {
            mHandler.removeMessages(0, removed)
        }
    }
}
