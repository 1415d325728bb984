/*
 * Serves card widget lifecycle requests through a content provider's call interface, with every
 * table-style operation disabled. A call passes checkPermission, then its method name picks a
 * handler that reads "instanceId" from the extras, finds the widget in CardWidgetManager or
 * creates it, marks it alive and forwards the extras. Replies carry "code" and "message": 0 means
 * success, -1 a denied caller, and -2 a missing id or a caught exception. A widget may instead
 * return its own Bundle. onCreate must configure CardWidgetManager before any handler runs.
 */
package org.brivirel.litecard

import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.util.Log
import org.brivirel.storage.BaseSharedProvider
import org.brivirel.storage.Request
import org.brivirel.storage.util.StorageLog

abstract class CardWidgetProvider : BaseSharedProvider() {

    /**
     * Subclasses return the authority that onCreate hands to CardWidgetManager.
     */
    abstract fun configAuthority(): String

    /**
     * Defaults to the CardConfig singleton's map; subclasses may override it, and onCreate reads
     * it once.
     */
    open fun getCardWidgetConfig(): Map<String, String> {
        return CardConfig.getInstance().getCardConfigs()
    }

    override fun doHandleRequestData(request: Request): Bundle? {
        return null
    }

    /**
     * Final, so every entry point, including the four-argument overload, passes the permission
     * check; unlisted method names go to the base provider.
     */
    final override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (!checkPermission()) {
            StorageLog.w(
                TAG,
                Binder.getCallingPid().toString() + " permission denied to CardWidgetProvider"
            )
            val result = Bundle()
            result.putInt("code", -1)
            result.putString("message", "permission denied to " + "CardWidgetProvider")
            return result
        }
        return when (method) {
            ON_CARD_CREATE -> onCardCreate(extras)
            ON_CARD_DESTROY -> onCardDestroy(extras)
            ON_CARD_SUBSCRIBE -> onCardSubscribe(extras)
            ON_CARD_EVENT -> onCardEvent(extras)
            ON_CARD_UPDATE -> onCardUpdate(extras)
            ON_CARD_UNSUBSCRIBE -> onCardUnsubscribe(extras)
            else -> super.call(method, arg, extras)
        }
    }

    private fun onCardSubscribe(extras: Bundle?): Bundle? {
        Log.d(TAG, "onCardSubscribe:")
        val instanceId = extras?.getString("instanceId")
        if (instanceId != null) {
            // Subscribe never creates a widget: an unknown id is ignored and still answered with
            // code 0.
            CardWidgetManager.getCardWidget(context!!, instanceId)?.also {
                CardWidgetManager.notifyWidgetAlive(it)
                it.onCardSubscribe(extras)
            }
        }
        return Bundle().apply {
            putInt("code", 0)
            putString("message", "success")
        }
    }

    private fun onCardEvent(extras: Bundle?): Bundle? {
        Log.d(TAG, "onCardEvent:")
        val instanceId = extras?.getString("instanceId")
        try {
            if (instanceId != null) {
                val widget = CardWidgetManager.getCardWidget(context!!, instanceId)
                    ?: CardWidgetManager.createCardWidget(context!!, extras)
                CardWidgetManager.notifyWidgetAlive(widget)
                // A non-null Bundle from the widget is returned unchanged; a null one falls
                // through to the missing-instance-id reply below, as a null id does.
                widget.handleCardEvent(extras)?.let { return it }
            }
        } catch (e: Exception) {
            Log.w(TAG, "exception : " + e.message)
            return Bundle().also {
                it.putInt("code", -2)
                it.putString("message", e.message)
            }
        }

        Log.w(TAG, "missing instance id")
        return Bundle().also {
            it.putInt("code", -2)
            it.putString("message", "missing instance id")
        }
    }

    private fun onCardCreate(extras: Bundle?): Bundle? {
        Log.d(TAG, "onCardCreate:")
        val cardId = extras?.getString("instanceId")
        try {
            if (cardId != null) {
                Log.d(TAG, "cardId : $cardId")
                // createCardWidget is called only when getCardWidget returns null for this id.
                val widget = CardWidgetManager.getCardWidget(context!!, cardId) ?: CardWidgetManager.createCardWidget(context!!, extras)
                CardWidgetManager.notifyWidgetAlive(widget)
                // As in onCardEvent, a null result from createCard ends at the missing-instance-id
                // reply.
                widget.createCard(extras)?.let { return it }
            }
        } catch (e: Exception) {
            Log.w(TAG, "exception : " + e.message)
            return Bundle().also {
                it.putInt("code", -2)
                it.putString("message", e.message)
            }
        }

        Log.w(TAG, "missing instance id")
        return Bundle().also {
            it.putInt("code", -2)
            it.putString("message", "missing instance id")
        }
    }

    private fun onCardUpdate(extras: Bundle?): Bundle? {
        Log.d(TAG, "onCardUpdate:")
        val cardId = extras?.getString("instanceId")
        if (cardId != null) {
            var data: Bundle? = null
            // Both fallbacks below go through onCardCreate, which creates the widget when needed
            // and turns exceptions into code -2.
            val widget = CardWidgetManager.getCardWidget(context!!, cardId)
            if (widget != null) {
                CardWidgetManager.notifyWidgetAlive(widget)
                // Exceptions from requestData are not caught here, unlike those in the
                // onCardCreate fallback.
                data = widget.requestData(extras)
                if (data == null) {
                    data = onCardCreate(extras)
                }
            } else {
                data = onCardCreate(extras)
            }
            return data
        } else {
            Log.w(TAG, "missing instance id")
            return Bundle().also {
                it.putInt("code", -2)
                it.putString("message", "missing instance id")
            }
        }
    }

    private fun onCardUnsubscribe(extras: Bundle?): Bundle? {
        Log.d(TAG, "onCardUnsubscribe:")
        val cardId = extras?.getString("instanceId")

        if (cardId != null) {
            // The widget is notified first and marked alive afterwards, the reverse of the
            // subscribe order.
            CardWidgetManager.getCardWidget(context!!, cardId)?.also {
                it.onCardUnsubscribe(extras)
                CardWidgetManager.notifyWidgetAlive(it)
            }
        }

        return Bundle().apply {
            putInt("code", 0)
            putString("message", "success")
        }
    }

    private fun onCardDestroy(extras: Bundle?): Bundle? {
        Log.d(TAG, "onCardDestroy:")
        val cardId = extras?.getString("instanceId")
        if (cardId != null) {
            // The widget runs its own onCardDestroy before removeWidget drops it from the manager
            // by id.
            CardWidgetManager.getCardWidget(context!!, cardId)?.also {
                CardWidgetManager.notifyWidgetAlive(it)
                it.onCardDestroy()
                CardWidgetManager.removeWidget(context!!, cardId)
            }
        }
        return Bundle().also {
            it.putInt("code", 0)
            it.putString("message", "success")
        }
    }

    final override fun call(authority: String, method: String, arg: String?, extras: Bundle?): Bundle? {
        return call(method, arg, extras)
    }

    /**
     * Runs at provider creation, before call can dispatch, so handlers see the config and
     * authority already set.
     */
    final override fun onCreate(): Boolean {
        CardWidgetManager.setCardWidgetConfig(getCardWidgetConfig())
        CardWidgetManager.setAuthority(configAuthority())
        return true
    }

    /**
     * query, insert and getType return null, and delete and update report zero rows; only call
     * does work.
     */
    final override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? = null

    final override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    final override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    final override fun getType(uri: Uri): String? = null

    final override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ) = 0

    companion object {
        const val TAG = "CardCallBackProvider"

        /**
         * These strings must match the method argument callers pass to call; any other value
         * reaches the base provider.
         */
        const val ON_CARD_DESTROY = "onCardDestroy"
        const val ON_CARD_SUBSCRIBE = "onCardSubscribe"
        const val ON_CARD_UNSUBSCRIBE = "onCardUnsubscribe"
        const val ON_CARD_CREATE = "onCardCreate"
        const val ON_CARD_EVENT = "onCardEvent"
        const val ON_CARD_UPDATE = "onCardUpdate"

    }
}
