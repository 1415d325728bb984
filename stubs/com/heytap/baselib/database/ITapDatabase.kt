// Stand-in for the vendor SQLite ORM's (baselib database) interface.
package com.heytap.baselib.database

interface ITapDatabase {
    enum class InsertType(val conflictAlgorithm: Int) {
        TYPE_INSERT_IGNORE_ON_CONFLICT(android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE)
    }
}
