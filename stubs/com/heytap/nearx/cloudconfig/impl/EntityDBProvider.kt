// Stand-in for the vendor cloud-config SDK's (heytap) provider of a database config: the rows of
// its CoreEntity table that match the query, exact fields with "=" and the others with LIKE, all
// values bound as arguments. A config never downloaded has no database and no rows.
package com.heytap.nearx.cloudconfig.impl

import android.database.sqlite.SQLiteDatabase
import com.heytap.nearx.cloudconfig.api.EntityProvider
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.bean.EntityQueryParams
import java.io.File

class EntityDBProvider(private val databaseFile: File) : EntityProvider<CoreEntity> {
    override fun queryEntities(queryParams: EntityQueryParams): List<CoreEntity> {
        if (!databaseFile.exists()) return emptyList()
        val clauses = ArrayList<String>()
        val args = ArrayList<String>()
        queryParams.queryMap.forEach { (column, value) ->
            clauses.add("$column = ?")
            args.add(value)
        }
        queryParams.queryLike?.forEach { (column, value) ->
            clauses.add("$column LIKE ?")
            args.add("%$value%")
        }
        val db = SQLiteDatabase.openDatabase(databaseFile.path, null, SQLiteDatabase.OPEN_READONLY)
        try {
            db.query(
                "CoreEntity", null, clauses.joinToString(" AND ").ifEmpty { null },
                args.toTypedArray().ifEmpty { null }, null, null, null
            ).use { cursor ->
                val result = ArrayList<CoreEntity>(cursor.count)
                while (cursor.moveToNext()) {
                    fun text(column: String): String {
                        val index = cursor.getColumnIndex(column)
                        return if (index < 0 || cursor.isNull(index)) "" else cursor.getString(index)
                    }
                    val idIndex = cursor.getColumnIndex("_id")
                    result.add(
                        CoreEntity(
                            if (idIndex < 0) 0L else cursor.getLong(idIndex),
                            text("data1"), text("data2"), text("data3"), text("data4"), text("data5"),
                            text("data6"), text("data7"), text("data8"), text("data9"), text("data10"),
                            text("data11"), text("data12"), text("data13"), text("data14"), text("data15"),
                            text("data16"), text("data17"), text("data18"), text("data19"), text("data20")
                        )
                    )
                }
                return result
            }
        } finally {
            db.close()
        }
    }
}
