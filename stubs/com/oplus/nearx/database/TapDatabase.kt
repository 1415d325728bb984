// Stand-in for the vendor SQLite ORM of the cloud-config SDK (com.oplus.nearx.database): entity
// tables as in the baselib stand-in (EntityTables), queried with a caller-given where-clause and
// bound arguments; rows come back as ContentValues.
package com.oplus.nearx.database

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.heytap.baselib.database.EntityTables

class TapDatabase(
    context: Context,
    name: String,
    version: Int,
    private val entityClasses: List<Class<*>>
) {
    private val helper = object : SQLiteOpenHelper(context, name, null, version) {
        override fun onCreate(db: SQLiteDatabase) {
            entityClasses.forEach { db.execSQL(EntityTables.createTableSql(it)) }
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            onCreate(db)
        }
    }

    /** The rows of [clazz] matching [whereClause] with [whereArgs] bound; null when none. */
    fun query(whereClause: String?, whereArgs: Array<String>?, clazz: Class<*>): List<ContentValues>? {
        helper.readableDatabase.query(EntityTables.tableName(clazz), null, whereClause, whereArgs, null, null, null).use { cursor ->
            if (cursor.count == 0) return null
            val result = ArrayList<ContentValues>(cursor.count)
            while (cursor.moveToNext()) {
                val values = ContentValues()
                DatabaseUtils.cursorRowToContentValues(cursor, values)
                result.add(values)
            }
            return result
        }
    }

    fun close() {
        helper.close()
    }
}
