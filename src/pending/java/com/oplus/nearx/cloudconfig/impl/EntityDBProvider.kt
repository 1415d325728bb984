/*
 * Serves CoreEntity rows from a per-config TapDatabase whose file name comes from the trace's
 * config path. queryEntities counts running queries and opens the database lazily under the
 * instance lock. It then queries with a clause from buildWhere, and closes the database in finally
 * once the count drops to zero, so the file stays open only while queries run. onConfigChanged can
 * retarget the file name and writes the new state and path back into the shared trace.
 */
package com.oplus.nearx.cloudconfig.impl

import android.content.Context
import app.core.ConfigListener2
import app.core.ConfigTrace
import app.core.DatabaseConfig
import app.core.QueryParams2
import app.core.QueryWhere
import app.core.TapLogger
import app.core.endsWithOne
import com.oplus.nearx.cloudconfig.bean.CoreEntity
import com.oplus.nearx.cloudconfig.observable.Scheduler
import com.oplus.nearx.database.TapDatabase
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

internal class EntityDBProvider(private val context: Context, private val configTrace: ConfigTrace) : ConfigListener2 {
    private val tag = "EntityDBProvider"

    private var dbFileName = getFileName(configTrace.configPath)

    /**
     * Volatile so the unlocked null check in createDatabase sees a database published by another
     * thread; closeDatabase resets it to null.
     */
    @Volatile
    private var database: TapDatabase? = null
    /**
     * Counts queryEntities calls that have incremented but not yet reached finally; the database
     * closes when this falls to zero.
     */
    private val activeQueries = AtomicInteger(0)

    private fun getFileName(filePath: String): String = if (filePath.isEmpty()) "" else File(filePath).name

    private fun ensureDatabase() {
        // Opens only while no database is held and the trace status ends in one; the name is
        // re-read from the current config path, so a path stored by onConfigChanged is used on the
        // next open.
        if (database == null && configTrace.status.endsWithOne()) {
            dbFileName = getFileName(configTrace.configPath)
            // 校验数据库文件, 若查不到，则不创建数据库
            if (dbFileName.isNotEmpty()) {
                val file: File? = context.getDatabasePath(dbFileName)
                if (file == null || file.exists()) {
                    createDatabase()
                }
            }
        }
    }

    private fun createDatabase() {
        // Double-checked: the outer test skips the lock once a database exists, and the inner one
        // keeps two threads that both saw null from each opening one.
        if (database == null) {
            synchronized(this) {
                if (database == null) {
                    database = TapDatabase(
                        context,
                        DatabaseConfig(dbFileName, 1, arrayOf(CoreEntity::class.java)))
                }
            }
        }
    }

    /**
     * 每次新增检索，资源引用计数加一，检索完毕的引用计数减一
     * 计数小于等于0时，关闭数据库，清除引用
     */
    fun queryEntities(queryParams: QueryParams2): List<CoreEntity> {
        // Returns before the counter is touched, so this path needs no matching decrement.
        if (!configTrace.status.endsWithOne()) {
            return emptyList()
        }
        try {
            synchronized(this) {
                // Incrementing and opening in the same lock the finally block takes keeps a
                // concurrent close from running between the two steps.
                activeQueries.incrementAndGet()
                ensureDatabase()
            }
            val queryResult = database?.query(buildWhere(queryParams), CoreEntity::class.java)
            // Each row is rebuilt with id 0 and its data1 to data20 columns read as strings; a
            // null or empty result gives an empty list.
            return if (queryResult.isNullOrEmpty()) emptyList() else queryResult.map { entry ->
                CoreEntity(
                    0,
                    entry.getAsString("data1"),
                    entry.getAsString("data2"),
                    entry.getAsString("data3"),
                    entry.getAsString("data4"),
                    entry.getAsString("data5"),
                    entry.getAsString("data6"),
                    entry.getAsString("data7"),
                    entry.getAsString("data8"),
                    entry.getAsString("data9"),
                    entry.getAsString("data10"),
                    entry.getAsString("data11"),
                    entry.getAsString("data12"),
                    entry.getAsString("data13"),
                    entry.getAsString("data14"),
                    entry.getAsString("data15"),
                    entry.getAsString("data16"),
                    entry.getAsString("data17"),
                    entry.getAsString("data18"),
                    entry.getAsString("data19"),
                    entry.getAsString("data20")
                )
            }
        } catch (e: Exception) {
            TapLogger.e(tag, "queryEntities error ,message : ${e.message}")
        } finally {
            synchronized(this) {
                // Runs on every exit, including the return from the try and after a logged
                // exception, so each increment is matched.
                if (activeQueries.decrementAndGet() <= 0) {
                    closeDatabase()
                }
            }
        }
        return emptyList()
    }

    private fun closeDatabase() {
        database?.close()
        database = null
    }

    // 每次检索，创建新的 where 对象
    private fun buildWhere(queryParams: QueryParams2): QueryWhere = if (!queryParams.exactParams.isNullOrEmpty()) {
        buildSelection("=", queryParams.exactParams)
    } else {
        if (!queryParams.likeParams.isNullOrEmpty()) buildSelection("LIKE", queryParams.likeParams) else QueryWhere()
    }

    private fun buildSelection(op: String, params: Map<String, String>): QueryWhere {
        // Example with op "=" and keys a and b: joining gives "a = ? and b", and appending gives
        // "a = ? and b = ?", with values bound in map order.
        val ids = params.keys.joinToString(" ${op} ? and ") { key -> key }
        val selection = "$ids $op ?"

        return if (op == "LIKE") {
            // Each LIKE value is wrapped in percent signs, so "x" matches any value containing x.
            val selectionArgs = params.values.map { "%$it%" }.toTypedArray()
            QueryWhere(whereClause = selection, whereArgs = selectionArgs)
        } else {
            val selectionArgs = params.values.toTypedArray()
            QueryWhere(whereClause = selection, whereArgs = selectionArgs)
        }
    }

    override fun onConfigChanged(configId: String, newState: Int, path: String) {
        // 检测是否有新数据库
        val fileName = getFileName(path)

        val dbFile: File? = if (fileName.isNotEmpty() && fileName != dbFileName) {
            context.getDatabasePath(fileName)
        } else {
            null
        }

        if (dbFile != null && dbFile.exists()) {
            dbFileName = fileName
        } else if (newState == -1) {
            Scheduler.execute { configTrace.updater.update(configId, 1, File(path)) }
        }

        // 更新路径
        if (configTrace.version != newState || configTrace.configPath != path) {
            configTrace.version = newState
            configTrace.configPath = path
        }
    }
}
