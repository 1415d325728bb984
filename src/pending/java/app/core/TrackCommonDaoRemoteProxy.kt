/*
 * Implements TrackCommonDaoRemote by forwarding each operation to a content provider through
 * ContentResolver.call on TrackUris.contentUri. Each call is picked by a method-name string, with
 * arguments and results carried in Bundle keys. Writes send the string form of AppIds.b or
 * AppConfig.b, and queryAppConfig hands the returned string to AppConfig.a. Every Throwable is
 * caught and passed to ContextHolder.getAppContext().b with the tag, so writes fail silently and
 * reads return null.
 */
package app.core

import android.content.Context
import android.os.Bundle

import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds

class TrackCommonDaoRemoteProxy(
    private val context: Context) : TrackCommonDaoRemote {

    companion object {
        private const val TAG = "TrackCommonDaoRemoteProxy"
    }

    override fun saveAppIds(appIds: AppIds) {

        try {
            val bundle = Bundle()
            bundle.putString("appIds", AppIds.b(appIds).toString())
            // The result Bundle is ignored, so a save that the provider rejects cannot be told
            // apart from one that succeeds.
            context.contentResolver.call(TrackUris.contentUri, "saveAppIds", null, bundle)

        } catch (e: Throwable) {
            ContextHolder.getAppContext().b(TAG, "saveAppIds: error=$e")
        }
    }

    override fun queryAppIds(): Array<Long>? {
        var result: Array<Long>? = null

        try {
            val bundle = context.contentResolver.call(TrackUris.contentUri, "queryAppIds", null, null)
            if (bundle != null) {
                // If the provider returns no bundle or no "appIdsArray" entry, result stays null
                // rather than becoming an empty array.
                BundleUtils.getLongArray(bundle, "appIdsArray")?.let {
                    result = it.toTypedArray()
                }
            }
        } catch (e: Throwable) {
            ContextHolder.getAppContext().b(TAG, "queryAppIds: error=$e")
        }

        return result
    }

    override fun saveCustomHead(appConfig: AppConfig) {

        try {
            val bundle = Bundle()
            // saveCustomHead and saveAppConfig send the same "appConfig" payload, and only the
            // method name tells the provider which operation to run.
            bundle.putString("appConfig", AppConfig.b(appConfig).toString())
            context.contentResolver.call(TrackUris.contentUri, "saveCustomHead", null, bundle)

        } catch (e: Throwable) {
            ContextHolder.getAppContext().b(TAG, "saveCustomHead: error=$e")
        }
    }

    override fun saveAppConfig(appConfig: AppConfig) {

        try {
            val bundle = Bundle()
            bundle.putString("appConfig", AppConfig.b(appConfig).toString())
            context.contentResolver.call(TrackUris.contentUri, "saveAppConfig", null, bundle)

        } catch (e: Throwable) {
            ContextHolder.getAppContext().b(TAG, "saveAppConfig: error=$e")
        }
    }


    override fun queryAppConfig(appId: Long): AppConfig? {

        try {
            val bundle = Bundle()
            bundle.putLong("appId", appId)
            // A null reply from the provider ends the query with null before any key is read.
            val result = context.contentResolver.call(TrackUris.contentUri, "queryAppConfig", null, bundle) ?: return null
            // A reply without an "appConfig" string skips the return and falls through to the
            // final null.
            BundleUtils.getString(result, "appConfig")?.let {
                return AppConfig.a(it)
            }
        } catch (e: Throwable) {
            ContextHolder.getAppContext().b(TAG, "queryAppConfig: error=$e")
        }

        return null
    }
}
