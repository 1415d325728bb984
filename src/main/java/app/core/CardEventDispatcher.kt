/*
 * Turns a tap on a remote card into the matching action: an activity start, a broadcast, a
 * content-provider call, a deep link, or a control or jump request through the smart-home manager
 * or the device SDK proxy. dispatch reads the target URI, package, provider method, data and event
 * value from the bundle and fills placeholders in the data through setEventValue. It then picks
 * one handler by the method string and reports the click afterwards. isCardEvent accepts only the
 * method strings that dispatch handles by name.
 */
package app.core

import app.core.Logger2.Companion.logger
import android.content.ContentProviderClient
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.heytap.mydevices.statistics.case_.RemoteCardEvent
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.model.CardHost
import com.oplus.mydevices.domain.entities.model.CardSpec
import org.json.JSONObject

class CardEventDispatcher(
    private val smartHomeManager : SmartHomeManagerApi,
    private val cardsManager : CardsManagerApi,
    private val opDeviceSdkProxy : OpDeviceSdkApi
) {

    /**
     * Returns true only for the eight card-parser action strings that dispatch routes by name; any
     * other string yields false. Each call is logged at debug level.
     */
    fun isCardEvent(method : String) : Boolean {
        logger.debugWithTag(TAG, "isCardEvent $method ")
        return method == "com.oplus.cardparser.broadcast" || method == "com.oplus.cardparser.activity"
                || method == "com.oplus.cardparser.provider" || method == "com.oplus.cardparser.heyThings.ctrl"
                || method == "com.oplus.cardparser.heyThings.jump" || method == "com.oplus.cardparser.op.ctrl"
                || method == "com.oplus.cardparser.op.JUMP" || method == "com.oplus.cardparser.deeplink"
    }

    fun dispatch(context: Context, method: String, bundle: Bundle?, location : CardHost, cardSpec: CardSpec, sw : Device?) {
        // For BT_AIRPODS devices the bundle's uri and package are ignored and the fixed
        // DEFAULT_ACTION and DEFAULT_PACKAGE_NAME are used, even when the bundle is null. For all
        // other devices, or a null sw, a null bundle leaves both null.
        val uri = if (sw?.deviceType == DeviceType.BT_AIRPODS) {
            DEFAULT_ACTION
        } else {
            bundle?.getString("com.oplus.cardparser.params.uri")
        }
        val pkg = if (sw?.deviceType == DeviceType.BT_AIRPODS) {
            DEFAULT_PACKAGE_NAME
        } else {
            bundle?.getString("com.oplus.cardparser.param.package")
        }
        val providerMethod = bundle?.getString("com.oplus.cardparser.params.method")
        val orgData = bundle?.getString("com.oplus.cardparser.params.data")
        val eventValue = bundle?.getString("value")
        // extData is the card data with its placeholders filled from eventValue. It is extData,
        // not orgData, that every handler below receives.
        val extData = setEventValue(orgData, eventValue)
        logger.debugWithTag(
            TAG,
            "method=$method,targetUri=$uri,package=$pkg"
        )

        // eventSource stays "1" only in the heyThings.jump and op.JUMP branches. Every other
        // branch, unknown methods included, sets "2". For example, a click with method
        // com.oplus.cardparser.activity is reported with source "2".
        var eventSource = "1"
        when (method) {
            "com.oplus.cardparser.activity" -> {
                eventSource = "2"
                dispatchActivity(uri, pkg, extData, context)
            }
            "com.oplus.cardparser.broadcast" -> {
                eventSource = "2"
                dispatchBroadcast(uri, pkg, extData, context)
            }
            "com.oplus.cardparser.provider" -> {
                eventSource = "2"
                dispatchProvider(uri, providerMethod, context, eventValue, extData)
            }
            "com.oplus.cardparser.heyThings.jump" -> {
                dispatchHeyThingsJump(uri, location)
            }
            "com.oplus.cardparser.heyThings.ctrl" -> {
                eventSource = "2"
                dispatchHeyThingsCtrl(extData, cardSpec, eventValue, location)
            }
            "com.oplus.cardparser.op.ctrl" -> {
                eventSource = "2"
                dispatchOpCtrl(extData, eventValue)
            }
            "com.oplus.cardparser.op.JUMP" -> {
                // A missing deviceId skips the jump, but the click is still reported below.
                val deviceId = bundle?.getString("com.oplus.cardparser.params.deviceId")
                if (deviceId != null) {
                    dispatchOpJump(deviceId)
                } else {
                    logger.logWithTag(TAG, "dispatch op jump error: device is null")
                }
            }
            "com.oplus.cardparser.deeplink" -> {
                eventSource = "2"
                dispatchDeepLink(context, extData, uri)
            }
            else -> {
                eventSource = "2"
            }
        }
        // The click is reported after whichever branch ran, even when that handler returned early.
        // sw goes in as a one-element list, or an empty list when it is null.
        RemoteCardEvent.cardsClicked(
            cardSpec,
            location,
            listOfNotNull(sw),
            eventSource
        )
    }

    /**
     * Each top-level entry of the params JSON is appended to the target URI as a query parameter,
     * using the value's toString form. For example, params {"id":7} add id=7 to the URI. Params
     * that are null or do not parse leave the URI as given. NEW_TASK lets the VIEW intent start
     * from any Context, and CLEAR_TASK clears that task first.
     */
    fun dispatchDeepLink(context: Context, params: String?, targetUri: String?) {
        val builder = Uri.parse(targetUri).buildUpon()
        val jsonObject = JsonUtils.parseJsonObject(params)
        if (jsonObject != null) {
            for (entry in jsonObject.entrySet()) {
                val value = entry.value.toString()
                builder.appendQueryParameter(entry.key, value)
            }
        }
        val uri = builder.build()
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = uri
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        ComponentUtils.startActivitySafe(context, intent)
        // Only the masked form of the final URI is logged.
        logger.debugWithTag(TAG, "dispatchDeepLink uri=${AddressMasker.mask(uri.toString())}")
    }

    /**
     * Returns after logging when targetUri is null. Otherwise it hands the URI to
     * smartHomeManager, together with the card location's host as a string.
     */
    fun dispatchHeyThingsJump(targetUri: String?, location: CardHost) {
        logger.debugWithTag(TAG, "dispatchHeyThingsJump: location=$location,uri=$targetUri")
        if (targetUri == null ) {
            logger.debugWithTag(TAG, "dispatchHeyThings params is null or empty")
            return
        }
        smartHomeManager.openUri(targetUri, "${location.host}")
    }

    /**
     * Reads did, pid and code from the filled data and sends the control with the card's spec and
     * targetValue. Null or unparseable params return early. A null targetValue sends nothing. Any
     * exception while reading the fields or calling the managers is logged, and the control is
     * dropped.
     */
    fun dispatchHeyThingsCtrl(params: String?, cardSpec: CardSpec, targetValue: String?, location: CardHost) {
        val jsonObject = JsonUtils.parseJsonObject(params)
        if (jsonObject == null) {
            logger.debugWithTag(TAG, "dispatchHeyThings params is null or empty")
            return
        }
        try {
            val deviceId = jsonObject.get(PARAM_DID).asString
            val propKey = jsonObject.get(PARAM_PID).asString
            val serviceId = jsonObject.get(PARAM_CODE).asString
            if (targetValue!= null) {
                smartHomeManager.ctrlDevice(deviceId, propKey, serviceId, cardSpec.spec, targetValue)
                // After the control call, the first visible device whose myDeviceId equals did is
                // reported through clickDevice with SMART_HOME_EVENT_TEST. When no visible device
                // matches, nothing is reported.
                cardsManager.getVisibleDevices().firstOrNull() { it.myDeviceId == deviceId }?.let {
                    smartHomeManager.clickDevice(it, SMART_HOME_EVENT_TEST, "${location.host}", serviceId, targetValue)
                }
            }
        } catch (e: Exception) {
            logger.errorWithTag(TAG, "dispatchHeyThingsCtrl", e)
        }
    }

    /**
     * Works like dispatchHeyThingsCtrl but reads only did and code and sends the control through
     * opDeviceSdkProxy. A null targetValue is logged instead of sent.
     */
    fun dispatchOpCtrl(params: String?, targetValue: String?) {
        val jsonObject = JsonUtils.parseJsonObject(params)
        if (jsonObject == null) {
            logger.debugWithTag(TAG, "dispatchHeyThings params is null or empty")
            return
        }
        try {
            val deviceId = jsonObject.get(PARAM_DID).asString
            val serviceId = jsonObject.get(PARAM_CODE).asString
            if (targetValue!= null) {
                logger.infoWithTag(TAG, "dispatchOpCtrl: deviceId=$deviceId,code=$serviceId,value=$targetValue")
                opDeviceSdkProxy.ctrlDevice(deviceId, serviceId, targetValue)
            } else {
                logger.logWithTag(TAG, "dispatchOpCtrl, param is null, targetValue: $targetValue")
            }
        } catch (e: Exception) {
            logger.errorWithTag(TAG, "dispatchHeyThingsCtrl", e)
        }
    }

    /**
     * Opens the device SDK's detail panel for deviceId, then logs the jump.
     */
    fun dispatchOpJump(deviceId: String) {
        opDeviceSdkProxy.toDetailPanel(deviceId)
        logger.infoWithTag(TAG, "dispatchOpJump:$deviceId go to op detail")
    }

    /**
     * Builds an intent whose action is targetUri and whose package is packageName, and puts the
     * filled card data under "extra". handleControlCenterApp runs before the start. NEW_TASK lets
     * startActivitySafe launch the intent from any Context, and CLEAR_TASK clears that task first.
     */
    fun dispatchActivity(
        targetUri: String?,
        packageName: String?,
        extra: String?,
        context: Context
    ) {
        val intent = Intent(targetUri)
        intent.setPackage(packageName)
        intent.putExtra("extra", extra)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        ComponentUtils.handleControlCenterApp(context)
        ComponentUtils.startActivitySafe(context, intent)
    }

    fun dispatchBroadcast(
        targetUri: String?,
        packageName: String?,
        extra: String?,
        context: Context
    ) {
        val intent = Intent(targetUri)
        intent.setPackage(packageName)
        intent.putExtra("extra", extra)
        // Only receivers holding the permission named here receive the broadcast, and setPackage
        // limits delivery to packageName.
        context.sendBroadcast(intent, "com.oppo.permission.safe.IOT")
    }

    /**
     * Returns silently when targetUri or providerMethod is null. Otherwise it calls the provider
     * that serves the URI. Failures are logged as warnings and not thrown.
     */
    fun dispatchProvider(
        targetUri: String?,
        providerMethod: String?,
        context: Context,
        eventValue: String?,
        extData: String?
    ) {
        targetUri ?: return
        providerMethod ?: return
        var client: ContentProviderClient? = null
        try {
            val uri = Uri.parse(targetUri)
            // An unstable client is acquired, and it is null when no provider serves the URI's
            // authority. The finally block closes the client on every path.
            client = context.contentResolver?.acquireUnstableContentProviderClient(uri)
            if (client != null) {
                val bundle = Bundle().apply {
                    putString("extra", extData)
                }
                // The provider receives providerMethod as the method, eventValue as the arg and
                // the filled data under "extra". Its reply is ignored.
                client.call(providerMethod, eventValue, bundle)
            } else {
                logger.logWithTag(TAG, "dispatchProvider: $targetUri not found.")
            }
        } catch (e: Exception) {
            logger.warnWithTag(TAG, "dispatchProvider error: ${e.message}")
        } finally {
            client?.close()
        }
    }

    // Replaces the event value placeholders in the card's JSON data
    private fun setEventValue(orgData: String?, eventValue: String?): String? {
        // Only top-level keys are checked. A value equal to the eventValue placeholder becomes
        // eventValue. A value equal to the eventValueRM placeholder becomes the name
        // AudioEffectMapper finds for the object's "type" field and eventValue, and stays as it is
        // when no name is found. For example, {"level":"${const.eventValue}"} with value "3"
        // becomes {"level":"3"}. Null orgData gives null, and any exception returns orgData
        // unchanged.
        return try {
            var jsonObject = if (orgData != null) { JSONObject(orgData) } else { null }
            jsonObject?.let { json ->
                val keys = json.keys()
                while (keys?.hasNext() == true) {
                    val key = keys.next()
                    val value = json.optString(key, "")
                    if (value == "\${const.eventValue}") {
                        json.put(key, eventValue)
                    } else if (value == "\${const.eventValueRM}") {
                        val type = json.optString("type")
                        AudioEffectMapper.instance.findNameByValue(type, eventValue)?.let {
                            json.put(key, it)
                        }
                    }
                }
            }
            jsonObject?.toString()
        } catch (e: Exception) {
            logger.errorWithTag(TAG, "setEventValue: ", e)
            orgData
        }
    }

    companion object Companion {
        const val TAG = "CardEventDispatcher"

        const val DEFAULT_ACTION = "com.heytap.mydevices.setgate"
        const val DEFAULT_PACKAGE_NAME = "com.heytap.mydevices"

        /**
         * Passed to clickDevice by dispatchHeyThingsCtrl as the event type.
         */
        const val SMART_HOME_EVENT_TEST = "2"

        /**
         * Keys read from the card's data JSON by the two control handlers: did is read as the
         * device id, code as the service id, and pid (heyThings only) as the property key.
         */
        private const val PARAM_DID = "did"
        private const val PARAM_PID = "pid"
        private const val PARAM_CODE = "code"
    }
}
