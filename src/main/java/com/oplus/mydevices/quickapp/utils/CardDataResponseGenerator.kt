/*
 * Builds the Bundle replies returned for a card request in four states: not authorized, not bound,
 * no device, or a device list. Each reply carries three flags and a JSON device list string. The
 * three fixed replies are built lazily once and the same instance is returned on every call, while
 * device replies are built fresh per call. The no-bind and no-device replies also record the card
 * id with the mapping handler when both are non-null, and every reply is logged with its card id.
 */
package com.oplus.mydevices.quickapp.utils

import android.os.Bundle
import app.core.CardData
import app.core.CardDeviceMapping
import app.core.Logger2
import com.google.gson.Gson

internal object CardDataResponseGenerator {

    private val gson = Gson()

    /**
     * Arguments are in the order isAuth, isBind, hasDevice and use the default list and null card
     * data, so all three fixed replies carry "[]" as deviceList.
     */
    private val noAuthBundle by lazy { createBundle(false, false, false) }
    private val noBindBundle by lazy { createBundle(true, false, true) }
    private val noDeviceBundle by lazy { createBundle(true, false, false) }

    fun respondNoAuth(cardId: String?): Bundle {
        logResponse(cardId, noAuthBundle)
        return noAuthBundle
    }

    fun respondNoBind(cardId: String?, mappingHandler: CardDeviceMapping?): Bundle {
        logResponse(cardId, noBindBundle)
        if (cardId != null && mappingHandler != null) {
            mappingHandler.recordNoBindCard(cardId)
        }
        return noBindBundle
    }

    fun respondNoDevice(cardId: String?, mappingHandler: CardDeviceMapping?): Bundle {
        logResponse(cardId, noDeviceBundle)
        if (cardId != null && mappingHandler != null) {
            mappingHandler.recordNoDeviceCard(cardId)
        }
        return noDeviceBundle
    }

    fun buildDeviceBundle(deviceList: List<*>?, cardTypeData: CardData?, cardId: String?): Bundle {
        return createBundle(true, true, true, deviceList, cardTypeData).also {
            logResponse(cardId, it)
        }
    }

    /**
     * cardTypeData only decides whether deviceList is serialized and is never written into the
     * Bundle. For example, a non-null list with null cardTypeData still yields "[]".
     */
    private fun createBundle(
        isAuth: Boolean,
        isBind: Boolean,
        hasDevice: Boolean,
        deviceList: List<*>? = emptyList<Any>(),
        cardTypeData: CardData? = null
    ): Bundle {
        val deviceListJson = if (deviceList != null && cardTypeData != null) {
            gson.toJson(deviceList)
        } else {
            "[]"
        }

        return Bundle().apply {
            putBoolean("isAuth", isAuth)
            putBoolean("isBind", isBind)
            putBoolean("hasDevice", hasDevice)
            putString("deviceList", deviceListJson)
        }
    }

    /**
     * Both arguments are non-null here, so createBundle always serializes the given list with
     * Gson.
     */
    fun generateDeviceResponse(
        cardId: String?,
        deviceList: List<*>,
        cardTypeData: CardData,
    ): Bundle {
        return buildDeviceBundle(deviceList, cardTypeData, cardId)
    }

    private fun logResponse(cardId: String?, bundle: Bundle?) {
        // The Bundle's string form puts its keys and values into the log line.
        Logger2.infoWithTag("DeviceQuickAppCardWidgetProvider", "[CardId:$cardId] return response $bundle")
    }
}
