/*
 * Forwards balance bookkeeping for one appId to the content provider at
 * BalanceProviderContract.CONTENT_URI, implementing SegmentStore through ContentResolver.call.
 * Each method builds a Bundle that always carries appId and sends it under one provider method
 * name. The call is wrapped in runCatching, so any exception is logged with the appId and never
 * reaches the caller. The three query methods read a string list from the returned Bundle and
 * convert each entry with BalanceConverter. The write methods return nothing, so a failed write
 * shows only in the log.
 */
package app.core

import android.content.Context
import android.os.Bundle
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceHashCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceRealtimeCompleteness
import com.oplus.nearx.track.internal.utils.Logger

/**
 * appId is sent with every request; context only supplies the ContentResolver.
 */
class BalanceEventDaoProvider(private val appId: Long, private val context: Context) : SegmentStore {
    companion object {

        private const val TAG = "Track.BalanceEventDaoProviderImpl"

        /**
         * 查询实时完整性
         */
        private const val CALL_QUERY_BALANCE_R_COMPLETENESS = "queryBalanceRCompleteness"

        /**
         * 查询非实时完整性
         */
        private const val CALL_QUERY_BALANCE_COMPLETENESS = "queryBalanceCompleteness"

        /**
         * 查询达标
         */
        private const val CALL_QUERY_BALANCE_HASH_COMPLETENESS = "queryBalanceHashCompleteness"

        /**
         * Provider method that setPending sends, together with the encoded records under
         * balanceList.
         */
        private const val CALL_REMOVE_BALANCE = "removeBalance"

        /**
         * Sent by clear with nothing but appId in the Bundle.
         */
        private const val CALL_CLEAN_BALANCE = "cleanOverdueBalance"

        /**
         * 插入发送数量
         */
        private const val CALL_INSERT_BALANCE_UPLOAD_COUNT = "insertBalanceUploadCount"

        /**
         * 插入接收数量
         */
        private const val CALL_INSERT_BALANCE_CREATE_COUNT = "insertBalanceCreateCount"

        /**
         * 入参
         */
        private const val CALL_PARAM_BALANCE_LIST = "balanceList"

        /**
         * 入参 appID
         */
        private const val CALL_PARAM_APP_ID = "appId"

        /**
         * 入参 事件发生时间
         */
        private const val CALL_PARAM_EVENT_TIME = "eventTime"

        /**
         * 入参 上报方式
         */
        private const val CALL_PARAM_UPLOAD_TYPE = "uploadType"

        /**
         * 入参 事件总数
         */
        private const val CALL_PARAM_NUM = "num"

        /**
         * 出参 实时完整性 数据
         */
        private const val CALL_RESULT_BALANCE_R_COMPLETENESS_DATA = "queryBalanceRCompletenessData"

        /**
         * 出参 非实时完整性 数据
         */
        private const val CALL_RESULT_BALANCE_COMPLETENESS_DATA = "queryBalanceCompletenessData"

        /**
         * 出参 达标数据
         */
        private const val CALL_RESULT_BALANCE_HASH_COMPLETENESS_DATA =
            "queryBalanceHashCompletenessData"
    }

    /**
     * Sends insertBalanceCreateCount. Example: addRange(t, 5, 1) sends appId, eventTime=t and
     * num=5 as Longs, and uploadType=1 as an Int.
     */
    override fun addRange(eventTime: Long, num: Long, type: Int) {
        kotlin.runCatching {
            context.contentResolver.call(
                BalanceProviderContract.CONTENT_URI,
                CALL_INSERT_BALANCE_CREATE_COUNT,
                null,
                Bundle().apply {
                    putLong(CALL_PARAM_APP_ID, appId)
                    putLong(CALL_PARAM_EVENT_TIME, eventTime)
                    putLong(CALL_PARAM_NUM, num)
                    putInt(CALL_PARAM_UPLOAD_TYPE, type)
                }
            )
        }.onFailure {
            Logger.b(
                ContextHolder.getContext(),
                TAG,
                "appId=[$appId] $CALL_INSERT_BALANCE_CREATE_COUNT: error=$it"
            )
        }
    }

    /**
     * Only appId is sent, so which rows count as overdue is decided by the provider.
     */
    override fun clear() {
        kotlin.runCatching {
            context.contentResolver.call(
                BalanceProviderContract.CONTENT_URI,
                CALL_CLEAN_BALANCE,
                null,
                Bundle().apply {
                    putLong(CALL_PARAM_APP_ID, appId)
                }
            )
        }.onFailure {
            Logger.d(
                ContextHolder.getContext(),
                TAG,
                "appId=[$appId] $CALL_CLEAN_BALANCE: error=$it"
            )
        }
    }

    /**
     * Returns null in three cases: the call threw, the provider returned no Bundle, or the list
     * under the result key is missing or empty. Entries the converter maps to null are dropped, so
     * three strings with one rejected entry yield two items.
     */
    override fun getRanges(): List<BalanceRealtimeCompleteness>? {
        return kotlin.runCatching {
            val bundle = context.contentResolver.call(
                BalanceProviderContract.CONTENT_URI,
                CALL_QUERY_BALANCE_R_COMPLETENESS,
                null,
                Bundle().apply { putLong(CALL_PARAM_APP_ID, appId) }
            )
            bundle?.let { entity ->
                val dataList = BundleUtils.getStringArrayList(entity, CALL_RESULT_BALANCE_R_COMPLETENESS_DATA)
                if (dataList.isNullOrEmpty()) {
                    null
                } else {
                    dataList.mapNotNull {
                        BalanceConverter.toRealtimeCompleteness(it)
                    }
                }
            }
        }.onFailure {
            Logger.d(
                ContextHolder.getContext(),
                TAG,
                "appId=[$appId] $CALL_QUERY_BALANCE_R_COMPLETENESS: error=$it"
            )
        }.getOrNull()
    }

    /**
     * Same flow as getRanges, with the non-realtime query name and result key and
     * BalanceConverter.toCompleteness.
     */
    override fun getPending(): List<BalanceCompleteness>? {
        return kotlin.runCatching {
            val bundle = context.contentResolver.call(
                BalanceProviderContract.CONTENT_URI,
                CALL_QUERY_BALANCE_COMPLETENESS,
                null,
                Bundle().apply { putLong(CALL_PARAM_APP_ID, appId) }
            )

            bundle?.let { entity ->
                val dataList = BundleUtils.getStringArrayList(entity, CALL_RESULT_BALANCE_COMPLETENESS_DATA)
                if (dataList.isNullOrEmpty()) {
                    null
                } else {
                    dataList.mapNotNull {
                        BalanceConverter.toCompleteness(it)
                    }
                }
            }
        }.onFailure {
            Logger.d(
                ContextHolder.getContext(),
                TAG,
                "appId=[$appId] $CALL_QUERY_BALANCE_COMPLETENESS: error=$it"
            )
        }.getOrNull()
    }

    /**
     * A null or empty list sends nothing. Each record is encoded with
     * BalanceConverter.encodeRecord and turned into a string. The list is then copied into an
     * ArrayList because putStringArrayList takes only that type.
     */
    override fun setPending(pending: List<BalanceRecord>?) {
        if (!pending.isNullOrEmpty()) {
            kotlin.runCatching {
                // Encoding runs inside runCatching, so an exception for any single record aborts
                // the whole call and nothing is sent.
                val listStr = pending.map { BalanceConverter.encodeRecord(it).toString() }
                context.contentResolver.call(
                    BalanceProviderContract.CONTENT_URI,
                    CALL_REMOVE_BALANCE,
                    null,
                    Bundle().apply {
                        putLong(CALL_PARAM_APP_ID, appId)
                        putStringArrayList(CALL_PARAM_BALANCE_LIST, ArrayList(listStr))
                    })
            }.onFailure {
                Logger.d(
                    ContextHolder.getContext(),
                    TAG,
                    "appId=[$appId] $CALL_REMOVE_BALANCE: error=$it"
                )
            }
        }
    }

    /**
     * Same flow as getRanges, reading the hash completeness result key through
     * BalanceConverter.toHashCompleteness.
     */
    override fun getSnapshot(): List<BalanceHashCompleteness>? {
        return kotlin.runCatching {
            val bundle = context.contentResolver.call(
                BalanceProviderContract.CONTENT_URI,
                CALL_QUERY_BALANCE_HASH_COMPLETENESS,
                null,
                Bundle().apply { putLong(CALL_PARAM_APP_ID, appId) }
            )
            bundle?.let { entity ->
                val dataList =
                    BundleUtils.getStringArrayList(entity, CALL_RESULT_BALANCE_HASH_COMPLETENESS_DATA)
                if (dataList.isNullOrEmpty()) {
                    null
                } else {
                    dataList.mapNotNull {
                        BalanceConverter.toHashCompleteness(it)
                    }
                }
            }
        }.onFailure {
            Logger.d(
                ContextHolder.getContext(),
                TAG,
                "appId=[$appId] $CALL_QUERY_BALANCE_HASH_COMPLETENESS: error=$it"
            )
        }.getOrNull()
    }

    /**
     * Sends the same four values as addRange but under insertBalanceUploadCount; the two methods
     * differ only in the provider method name.
     */
    override fun removeRange(eventTime: Long, num: Long, type: Int) {
        kotlin.runCatching {
            context.contentResolver.call(
                BalanceProviderContract.CONTENT_URI,
                CALL_INSERT_BALANCE_UPLOAD_COUNT,
                null,
                Bundle().apply {
                    putLong(CALL_PARAM_APP_ID, appId)
                    putLong(CALL_PARAM_EVENT_TIME, eventTime)
                    putLong(CALL_PARAM_NUM, num)
                    putInt(CALL_PARAM_UPLOAD_TYPE, type)
                }
            )
        }.onFailure {
            Logger.d(
                ContextHolder.getContext(),
                TAG,
                "appId=[$appId] $CALL_INSERT_BALANCE_UPLOAD_COUNT: error=$it"
            )
        }
    }
}
