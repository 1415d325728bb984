/*
 * Stores track events for one appId in a database, and all four overridden operations serialize on
 * a single lock. insert groups a batch by runtime class and inserts each group. If the database
 * file has reached a byte limit obtained per appId through TrackApi, insert first removes up to
 * 100 of the oldest events, TECH before BIZ, and goes on only if at least one was removed.
 * Eviction removes rows through delete, which re-enters the lock already held by insert, as JVM
 * monitors allow.
 */
package app.core

import android.os.SystemClock
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashWifi
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventRealTime
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventWifi
import java.io.File

internal class TrackEventDao(private val appId: Long, private val database: TapDatabase, private val databaseFile: File) :
    app.core.EventDao {

    private val lock = Any()

    override fun insert(data: List<TrackEvent>): Int {
        ContextHolder.context().j(TAG, "insert ITrackEventList:${data.size}")
        // Empty input returns -1 before locking, which also guarantees that data[0] exists for the
        // eviction below.
        if (data.isEmpty()) return -1
        // The size check, eviction and insert run under one lock, so no other call can touch the
        // tables between them.
        val insert = synchronized(lock) {
            if (isStorageFull()) {
                ContextHolder.context().j(TAG, "There is not enough space left on the device to store events, so will delete 100 oldest events")
                val deletedCount = deleteOldestEvents(data)
                // If nothing could be evicted, the batch is dropped and -1 is returned.
                if (deletedCount > 0) {
                    insertEvents(data)
                } else {
                    -1
                }
            } else {
                insertEvents(data)
            }
        }
        return insert
    }

    override fun delete(datas: MutableList<TrackEvent>): Int {
        if (datas.isNullOrEmpty()) {
            ContextHolder.context().b(
                "TrackRecord",
                "appId=[$appId], delete event data is null or empty."
            )
            return 0
        }
        return try {
            synchronized(lock) {
                // Builds a comma list of ids, e.g. ids 4 and 7 give "4,7," trimmed to "4,7", for
                // an _id in (...) selection against the class of the first element.
                val stringBuilder: StringBuilder = StringBuilder()
                for (iTrackEvent in datas) {
                    stringBuilder.append(iTrackEvent._id).append(",")
                }
                val idS: String = stringBuilder.substring(0, stringBuilder.length - 1)
                database.c("_id in ($idS)", datas[0].javaClass)
            }
            // The input size is returned whenever no exception was thrown; any Throwable yields 0.
            datas.size
        } catch (e: Throwable) {
            0
        }
    }

    override fun queryMetaBeans(id: Long, limit: Int, dateType: Int, clazz: Class<out TrackEvent>): MutableList<TrackEvent>? {
        ContextHolder.context().b(
            TAG,
            "appId[$appId]  queryTrackMetaBeanList start, clazz=${clazz.simpleName}"
        )
        val metaBeans = synchronized(lock) {
            // E.g. id 10 and dateType 1 give "_id >= 10 AND data_type=1", read in ascending _id
            // order up to limit rows.
            val selection = "_id >= $id AND data_type=$dateType"
            database.b(
                QueryParams(
                    selection = selection, orderBy = "_id ASC", limit = limit.toString()
                ), clazz
            )
        }
        return metaBeans
    }

    private fun isStorageFull(): Boolean {
        // A missing database file never counts as full. The size is computed in MiB, so 3145728
        // bytes reads as 3.0.
        if (databaseFile.exists()) {
            ContextHolder.context().b(
                TAG,
                "database size is:${databaseFile.length() / (1024f * 1024f)}M"
            )
            // 判断当前数据库文件大小是否大于最大存储空间，大于则覆盖存储
            return databaseFile.length() >= TrackApi.u.f(appId)
                .q()
        }
        return false
    }

    private fun groupByClass(datas: List<TrackEvent>): MutableMap<Class<out TrackEvent>, MutableList<TrackEvent>> {
        // mutableMapOf keeps insertion order, so groups follow the first appearance of each class
        // and events keep their input order within a group.
        val classDataMap = mutableMapOf<Class<out TrackEvent>, MutableList<TrackEvent>>()
        for (meta in datas) {
            val clazz: Class<out TrackEvent> = meta.javaClass
            if (classDataMap.containsKey(clazz)) {
                classDataMap[clazz]!!.add(meta)
            } else {
                val list: MutableList<TrackEvent> = ArrayList()
                list.add(meta)
                classDataMap[clazz] = list
            }
        }
        return classDataMap
    }

    companion object {
        private const val TAG = "Track.TrackEventDaoImpl"
        private const val NUM_EVENTS_TO_DELETE: Int = 100
    }

    private fun deleteOldest(numEventsToDelete: Int, clazz: Class<out TrackEvent>, contentWhere: String): Int {
        return try {
            // Takes up to numEventsToDelete rows of clazz matching contentWhere, oldest event_time
            // first; a null result or any Throwable counts as 0 removed.
            val eventsToDelete = database.b(
                QueryParams(
                    selection = contentWhere,
                    orderBy = "event_time ASC",
                    limit = numEventsToDelete.toString()
                ), clazz
            )
            eventsToDelete?.let { delete(it) } ?: 0
        } catch (throwable: Throwable) {
            0
        }
    }


    // 按 event_time 升序删除最旧的100条事件，先技术埋点后业务埋点
    private fun deleteOldestEvents(itrackEvents: List<TrackEvent>): Int {
        // Order in which event classes are searched after the class of the incoming batch.
        val classList: List<Class<out TrackEvent>> = listOf(
            TrackEventHashWifi::class.java,
            TrackEventHashAllNet::class.java,
            TrackEventWifi::class.java,
            TrackEventAllNet::class.java,
            TrackEventRealTime::class.java
        )
        var deletedTotalEvts: Int = 0
        // 优先删除技术埋点
        val start: Long = SystemClock.elapsedRealtime()
        val where: String = "data_type = ${DataType.TECH.value()}"
        // Each call asks only for the remainder, e.g. 30 removed from the batch's class leaves 70
        // to request from the next listed class. The loop skips that class because it was already
        // tried.
        deletedTotalEvts += deleteOldest(NUM_EVENTS_TO_DELETE - deletedTotalEvts, itrackEvents[0].javaClass, where)
        for (index in classList.indices) {
            if (deletedTotalEvts >= NUM_EVENTS_TO_DELETE) break
            if (classList[index] != itrackEvents[0].javaClass) deletedTotalEvts += deleteOldest(
                NUM_EVENTS_TO_DELETE - deletedTotalEvts,
                classList[index],
                where
            )
        }
        ContextHolder.context().b(
            "TrackRecord",
            "appId=[$appId], deleted [$deletedTotalEvts] TECH oldest events. 耗时:${SystemClock.elapsedRealtime() - start} ms"
        )
        // The BIZ pass runs only when the TECH pass left the total under 100, and it keeps adding
        // to the same total.
        if (deletedTotalEvts < NUM_EVENTS_TO_DELETE) { // 删除其它埋点
            val start2: Long = SystemClock.elapsedRealtime()
            val where2: String = "data_type = ${DataType.BIZ.value()}"
            deletedTotalEvts += deleteOldest(NUM_EVENTS_TO_DELETE - deletedTotalEvts, itrackEvents[0].javaClass, where2)
            for (index in classList.indices) {
                if (deletedTotalEvts >= NUM_EVENTS_TO_DELETE) break
                if (classList[index] != itrackEvents[0].javaClass) deletedTotalEvts += deleteOldest(
                    NUM_EVENTS_TO_DELETE - deletedTotalEvts,
                    classList[index],
                    where2
                )
            }
            ContextHolder.context().b(
                "TrackRecord",
                "appId=[$appId], deleted [$deletedTotalEvts] BIZ oldest events. 耗时:${SystemClock.elapsedRealtime() - start2} ms"
            )
        }
        return deletedTotalEvts
    }


    /**
     * Each class group is passed with TYPE_INSERT_IGNORE_ON_CONFLICT. iKey is overwritten per
     * group, so the result depends only on the last group's keys: -1 when they are null or start
     * with -1, otherwise the size of the whole input list; any Throwable gives -1.
     */
    private fun insertEvents(classDataMap: List<TrackEvent>): Int {
        return try {
            val datasList = groupByClass(classDataMap)
            var iKey: Array<Long>? = null
            for (data in datasList.values) {
                iKey = database.d(data, ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT)
                ContextHolder.context().b(
                    TAG,
                    "appId[$appId] insertTrackMetaBean array=${iKey?.get(0)}"
                )
            }
            if (iKey == null || iKey[0] == -1L) -1 else classDataMap.size
        } catch (throwable: Throwable) {
            -1
        }
    }

    override fun deleteByType(dataType: Int, clazz: Class<out TrackEvent>): Int {
        return synchronized(lock) {
            // Passes clazz and the selection "data_type=<dataType>" to the database under the lock
            // and returns its Int result unchanged.
            val deleteByType = database.m(clazz, "data_type=$dataType")
            deleteByType
        }
    }

}
