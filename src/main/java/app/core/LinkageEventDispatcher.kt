/*
 * Pushes device events to other apps' content providers. Both public notify methods pack an event
 * type and a JSON string into a Bundle and hand it to sendToProviders. sendToProviders looks up
 * the matching providers again on each call and calls each one with the given method name and an
 * empty arg. Providers are filtered through isTrustedProvider, and a failing call is logged
 * without stopping the calls to the rest.
 */
package app.core

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.os.Bundle
import com.oplus.mydevices.domain.entities.device.DeviceInfoKt

/**
 * @description 与联动后台通讯实现类
 */
class LinkageEventDispatcher(private val appContext: Context) : LinkageDispatcher {

    companion object {
        const val TAG = "LinkageEventDispatcher"
        private const val NOTIFY_LINKAGE_EVENT = "notify_linkage_event"
        private const val METHOD_NOTIFY_BOUND_DEVICE_CHANGE_EVENT = "notify_bound_device_change_event"
        private const val KEY_DEVICE_IDS = "key_device_ids"
        private const val LINKAGE_ACTION = "com.heytap.mydevices.NOTIFY_LINKAGE_EVENT"
    }

    override fun notifyLinkageEvent(eventType: Int, device: Device) {
        Logger2.logger.infoWithTag(TAG, "notify linkage event:$eventType")
        val data = JsonUtils.toJson2(DeviceInfoKt.toDeviceModel(device))
        // When the device model cannot be serialized, no provider is called at all.
        if (data == null) {
            Logger2.logger.warnWithTag(TAG, "deviceModel json is null")
            return
        }
        val extras = Bundle().also {
            it.putInt("event_type", eventType)
            it.putString("devices", data)
        }
        sendToProviders(
            NOTIFY_LINKAGE_EVENT,
            "",
            extras
        )
    }

    override fun notifyBoundDeviceChange(eventType: Int, pairedDeviceIds: List<String>) {
        Logger2.logger.infoWithTag(TAG, "notify bound device change event")
        val extras = Bundle()
        extras.putInt("event_type", eventType)
        // Unlike notifyLinkageEvent, a null JSON result is not checked here; the key is then
        // stored with a null value and the call still goes out.
        extras.putString(KEY_DEVICE_IDS, JsonUtils.toJson2(pairedDeviceIds))
        sendToProviders(
            METHOD_NOTIFY_BOUND_DEVICE_CHANGE_EVENT,
            "",
            extras
        )
    }

    private fun sendToProviders(method: String, arg: String?, extras: Bundle?) {
        queryLinkageProviders().forEach {
            // The try sits inside the loop, so an exception from one provider is logged and the
            // remaining providers are still called.
            try {
                appContext.contentResolver.call(it.authority, method, arg, extras)
            } catch (e: Exception) {
                Logger2.logger.errorWithTag(TAG, "error:${e.message}", e)
            }
        }
    }

    /**
     * The targets are the content providers that resolve LINKAGE_ACTION and belong to this app, a
     * system app or an app signed with the same certificate as this one. The list is queried
     * again on every send, so a provider installed later is picked up.
     */
    private fun queryLinkageProviders(): List<ProviderInfo> {
        val intent = Intent().apply { action = LINKAGE_ACTION }
        return appContext.packageManager.queryIntentContentProviders(intent, 0)
            .map { resolveInfo -> resolveInfo.providerInfo }
            .filter { isTrustedProvider(it) }
    }

    /**
     * The checks run in order: the system flag, then an equal package name, then a signature
     * comparison. Any checkSignatures result other than SIGNATURE_MATCH rejects the provider.
     */
    private fun isTrustedProvider(info: ProviderInfo): Boolean {
        val isSystem = (info.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
        return isSystem || info.packageName == appContext.packageName || appContext.packageManager.checkSignatures(
            appContext.packageName,
            info.packageName
        ) == PackageManager.SIGNATURE_MATCH
    }
}
