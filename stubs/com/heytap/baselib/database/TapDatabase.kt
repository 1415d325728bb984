// Stand-in for the vendor SQLite ORM (baselib TapDatabase): entity classes stored in SQLite
// tables (see EntityTables); where-clauses come from the caller, as in the vendor API.
package com.heytap.baselib.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

open class TapDatabase(
    context: Context,
    name: String,
    version: Int,
    private val entityClasses: List<Class<*>>
) : ITapDatabase {
    private val helper = object : SQLiteOpenHelper(context, name, null, version) {
        override fun onCreate(db: SQLiteDatabase) {
            entityClasses.forEach { db.execSQL(EntityTables.createTableSql(it)) }
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            onCreate(db)
        }
    }

    /** Inserts the entities in one transaction; the row ids, -1 for a row not written. */
    fun d(entities: List<Any>, insertType: ITapDatabase.InsertType): Array<Long>? {
        if (entities.isEmpty()) return null
        val db = helper.writableDatabase
        db.beginTransaction()
        try {
            val ids = entities.map {
                db.insertWithOnConflict(EntityTables.tableName(it.javaClass), null, EntityTables.toValues(it), insertType.conflictAlgorithm)
            }.toTypedArray()
            db.setTransactionSuccessful()
            return ids
        } finally {
            db.endTransaction()
        }
    }

    /** Deletes the rows of [clazz] matching [where]; the number deleted. */
    fun c(where: String, clazz: Class<*>): Int =
        helper.writableDatabase.delete(EntityTables.tableName(clazz), where, null)

    /** Deletes the rows of [clazz] matching [where]; the number deleted. */
    fun m(clazz: Class<*>, where: String): Int = c(where, clazz)

    /** The rows of [clazz] matching [selection], as entities; null when none. */
    fun <T> query(
        clazz: Class<T>,
        selection: String?,
        selectionArgs: Array<String>?,
        orderBy: String?,
        limit: String?
    ): MutableList<T>? {
        helper.readableDatabase.query(EntityTables.tableName(clazz), null, selection, selectionArgs, null, null, orderBy, limit).use { cursor ->
            if (cursor.count == 0) return null
            val result = ArrayList<T>(cursor.count)
            while (cursor.moveToNext()) {
                result.add(EntityTables.fromCursor(cursor, clazz))
            }
            return result
        }
    }

    fun close() {
        helper.close()
    }
}
