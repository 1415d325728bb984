/*
 * Turns card events into actions on other components. Device control and detail-panel jumps go to
 * OpDeviceSdkApi, and SmartHome control and jumps go through the optional SmartHomeManagerApi. The
 * remaining methods build a view Intent, a content-provider call or a broadcast. Each method
 * stands alone, and no state is kept between calls beyond the two injected dependencies.
 */
package app.core

import android.content.ContentProviderClient
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.net.toUri
import com.heytap.mydevices.common.BaseApplication
import com.oplus.mydevices.domain.entities.model.CardHost
import com.oplus.mydevices.domain.entities.model.CardSpec


class QuickAppCardDispatcher(
    private val opDeviceSdkProxy: OpDeviceSdkApi,
    private val smartHomeManager: SmartHomeManagerApi?
) {
    /**
     * Exceptions from the SDK are logged and swallowed, so a failed control never reaches the
     * caller.
     */
    fun dispatchOpCtrl(deviceId: String, code: String, targetValue: String) {
        try {
            Logger2.infoWithTag(TAG, "dispatchOpCtrl: deviceId=$deviceId,code=$code,value=$targetValue")
            opDeviceSdkProxy.ctrlDevice(deviceId, code, targetValue)
        } catch (e: Exception) {
            Logger2.errorWithTag(TAG, "dispatchOpCtrl", e)
        }
    }

    fun dispatchOpJump(deviceId: String) {
        // Unlike dispatchOpCtrl there is no try/catch here, and the log line runs only after
        // toDetailPanel returns normally.
        opDeviceSdkProxy.toDetailPanel(deviceId)
        Logger2.infoWithTag(TAG, "dispatchOpJump:$deviceId go to op detail")
    }

    fun dispatchSmartHomeCtrl(deviceId: String, productId: String, code: String, cardSpec: CardSpec, targetValue :Any){
        // A null smartHomeManager means SmartHome is unavailable. The call is only logged and then dropped.
        if (smartHomeManager != null) {
            try {
                smartHomeManager.ctrlDevice(deviceId, productId, code, cardSpec.spec, targetValue)
            } catch (e: Exception) {
                Logger2.errorWithTag(TAG, "dispatchSmartHomeCtrl", e)
            }
        } else {
            Logger2.warnWithTag(TAG, "dispatchSmartHomeCtrl: SmartHome not available in this flavor")
        }
    }

    /**
     * Opens the given uri in a fixed target package, with the card host and the version code from
     * AppUtils as Int extras. A null uri is logged and ignored, and nothing happens when
     * smartHomeManager is null.
     */
    fun dispatchHeyThingsJump(uri : String?, location : CardHost){
        if (smartHomeManager != null) {
            Logger2.debugWithTag(TAG, "dispatchHeyThingsJump: location=$location,uri=$uri")
            if (uri == null){
                Logger2.debugWithTag(TAG, "dispatchHeyThings params is null or empty")
                return
            }
            val packageName : String = "com.heytap.smarthome"
            val context: Context = BaseApplication.context
            val uriProse : Uri = uri.toUri()
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setPackage(packageName)
                flags = getIntentFlags()
                data = uriProse
                putExtra("card_jump_location", location.host)
                putExtra("jump_bridge_from_where", "8009".toInt())
                putExtra("center_controller_version", AppUtils.getMyDevicesVersionCode(context).toInt())
            }
            ComponentUtils.startActivitySafe(context,intent)
            Logger2.debugWithTag(TAG, "dispatchHeyThingsJump: started activity with uri=$uri")
        } else {
            Logger2.warnWithTag(TAG, "dispatchHeyThingsJump: SmartHome not available in this flavor")
        }
    }

    fun dispatchDeepLink(params: String?, uri_str: String?){
        val uri_buileder = Uri.parse(uri_str).buildUpon()
        val paraMap = JsonUtils.parseJsonObject(params)
        paraMap?.entrySet()?.forEach {
            val param = it.value.toString()
            uri_buileder.appendQueryParameter(it.key, param)
        }
        val uri = uri_buileder.build()
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setData(uri)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        ComponentUtils.startActivitySafe(BaseApplication.context, intent)
        Logger2.debugWithTag(TAG, "dispatchDeepLink uri=${AddressMasker.mask(uri.toString())}")
    }

    /**
     * Calls method on the provider at act, passing params as the string argument and response in
     * the extras Bundle under "extra". The provider's return value is discarded.
     */
    fun dispatchProvider(act : String?, method : String?, context: Context, params: String?, response : String?){
        if (act == null || method == null){ return }
        var client: ContentProviderClient? = null
        try {
            val pactivityUri: Uri = act.toUri()
            // With an unstable client, a crash in the provider process surfaces as an exception,
            // which is caught below, instead of taking this process down with it.
            client = context.contentResolver?.acquireUnstableContentProviderClient(pactivityUri)
            if (client != null) {
                val action: Bundle = Bundle()
                action.putString("extra", response)
                client.call(method,params,action)
                Logger2.debugWithTag(TAG, "dispatchProvider: $method $params $response")
            } else {
                Logger2.warnWithTag(TAG, "dispatchProvider: $act not found.")
            }
        } catch (e: Exception) {
            Logger2.errorMessageWithTag(TAG, "dispatchProvider error: ${e.message}")
        } finally {
            // close() runs on every path once a client has been acquired, including after call
            // throws.
            client?.close()
        }
    }

    fun sendIotBroadcast(action: String?,  packageName: String?, extra: String?,  context: Context){
        val intent: Intent = Intent(action)
        intent.setPackage(packageName)
        intent.putExtra("extra", extra)
        // Only receivers holding the named permission get this broadcast, and a null packageName
        // leaves delivery open to any app.
        context.sendBroadcast(intent, "com.oppo.permission.safe.IOT")
    }
    private fun getIntentFlags(): Int {
        // Used by dispatchHeyThingsJump. Together with NEW_TASK, CLEAR_TASK clears the target's
        // task before the activity starts.
        return Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
    }
    companion object {
        private const val TAG = "QuickAppCardEventDispatcher"
    }
}
