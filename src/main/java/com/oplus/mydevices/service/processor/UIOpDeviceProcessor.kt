/*
 * Removes deprecated widget cards when the action "remove_deprecated_cards" arrives under
 * "op_device_req". The removal runs in a coroutine launched on the injected dispatcher and is not
 * awaited. The reply comes from the inherited syncProcess. The ids travel as a JSON array string
 * in the bundle, are parsed with Gson, and each one is handed to the card binding manager.
 */
package com.oplus.mydevices.service.processor

import android.os.Bundle
import app.core.Logger2
import app.core.AppDispatchers
import app.core.CardsBindingManager
import app.core.RemoteProcessor
import app.core.WidgetConstants
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class UIOpDeviceProcessor constructor(private val cardsBindingManager: CardsBindingManager, private val defaultDispatchers: CoroutineDispatcher = AppDispatchers.default):
    RemoteProcessor {

    companion object {
        private const val ACTION_REMOVE_DEPRECATED_CARDS = "remove_deprecated_cards"

        private const val PARAM_OP_DEVICE_ID = "op_device_id"
    }

    override fun getMethodName(): String = "op_device_req"

    override suspend fun syncProcess(action: String?, args: String?, bundle: Bundle?, id: Int): Any? {
        Logger2.logger.debug("UIOpDeviceProcessor","params:${action}")
        // Errors thrown during removal stay inside this coroutine and never reach the caller. An
        // unrecognized action launches a coroutine that does nothing.
        CoroutineScope(defaultDispatchers).launch {
            when (action) {
                ACTION_REMOVE_DEPRECATED_CARDS -> removeDeprecatedCards(args, bundle)
            }
        }
        return super.syncProcess(action, args, bundle, id)
    }

    private fun removeDeprecatedCards(args: String?, bundle: Bundle?) {

        val json = bundle?.getString(PARAM_OP_DEVICE_ID)
        // A missing bundle, a missing key or a blank string all yield null, so no card is removed.
        val deprecatedCodeId = (if ( json== null || json.isBlank()) {
            null
        } else {
            try {
                val gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                gson.fromJson<Any?>(json, object : TypeToken<List<String?>>() {}.type)
            } catch (e: Exception) {
                // Malformed JSON is logged and treated like missing input instead of propagating.
                Logger2.logger.error(e)
                null
            }
        }) as List<String>?;
        Logger2.logger.debug("UIOpDeviceProcessor","removeDeprecatedCards: ${deprecatedCodeId}")
        // For example, op_device_id = ["a","b"] calls removeCard("a", ...) and then
        // removeCard("b", ...), both with the same code from WidgetConstants.
        deprecatedCodeId?.forEach {
            cardsBindingManager.removeCard(it,WidgetConstants.instance.getCode100775())
        }
    }
}
