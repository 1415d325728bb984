// Part of the stand-in for the vendor SQLite ORM (baselib database): maps an entity class to a
// table named after the class, one column per instance field (its own and its superclasses').
// A field named _id is the INTEGER PRIMARY KEY AUTOINCREMENT.
package com.heytap.baselib.database

import android.content.ContentValues
import android.database.Cursor
import java.lang.reflect.Field
import java.lang.reflect.Modifier

object EntityTables {
    const val ID = "_id"

    fun tableName(clazz: Class<*>): String = clazz.simpleName

    fun fields(clazz: Class<*>): List<Field> {
        val result = ArrayList<Field>()
        var c: Class<*>? = clazz
        while (c != null && c != Any::class.java) {
            for (f in c.declaredFields) {
                if (Modifier.isStatic(f.modifiers) || Modifier.isTransient(f.modifiers) || f.isSynthetic) continue
                if (columnType(f.type) == null || result.any { it.name == f.name }) continue
                f.isAccessible = true
                result.add(f)
            }
            c = c.superclass
        }
        return result
    }

    private fun columnType(type: Class<*>): String? = when (type) {
        java.lang.Long.TYPE, java.lang.Long::class.java, Integer.TYPE, Integer::class.java,
        java.lang.Short.TYPE, java.lang.Short::class.java, java.lang.Byte.TYPE, java.lang.Byte::class.java,
        java.lang.Boolean.TYPE, java.lang.Boolean::class.java -> "INTEGER"
        java.lang.Double.TYPE, java.lang.Double::class.java, java.lang.Float.TYPE, java.lang.Float::class.java -> "REAL"
        String::class.java -> "TEXT"
        ByteArray::class.java -> "BLOB"
        else -> null
    }

    fun createTableSql(clazz: Class<*>): String {
        val columns = fields(clazz).joinToString(", ") {
            if (it.name == ID) "$ID INTEGER PRIMARY KEY AUTOINCREMENT" else "${it.name} ${columnType(it.type)}"
        }
        return "CREATE TABLE IF NOT EXISTS ${tableName(clazz)} ($columns)"
    }

    /** The entity's values; a zero or null _id is left out so that SQLite assigns one. */
    fun toValues(entity: Any): ContentValues {
        val values = ContentValues()
        for (f in fields(entity.javaClass)) {
            val v = f.get(entity)
            if (f.name == ID && (v == null || (v as Number).toLong() == 0L)) continue
            when (v) {
                null -> values.putNull(f.name)
                is Long -> values.put(f.name, v)
                is Int -> values.put(f.name, v)
                is Short -> values.put(f.name, v)
                is Byte -> values.put(f.name, v)
                is Boolean -> values.put(f.name, if (v) 1 else 0)
                is Double -> values.put(f.name, v)
                is Float -> values.put(f.name, v)
                is String -> values.put(f.name, v)
                is ByteArray -> values.put(f.name, v)
            }
        }
        return values
    }

    /** Builds an entity from the cursor's current row; the class needs a no-argument constructor. */
    fun <T> fromCursor(cursor: Cursor, clazz: Class<T>): T {
        val constructor = clazz.getDeclaredConstructor()
        constructor.isAccessible = true
        val entity = constructor.newInstance()
        for (f in fields(clazz)) {
            val index = cursor.getColumnIndex(f.name)
            if (index < 0 || cursor.isNull(index)) continue
            val value: Any = when (f.type) {
                java.lang.Long.TYPE, java.lang.Long::class.java -> cursor.getLong(index)
                Integer.TYPE, Integer::class.java -> cursor.getInt(index)
                java.lang.Short.TYPE, java.lang.Short::class.java -> cursor.getShort(index)
                java.lang.Byte.TYPE, java.lang.Byte::class.java -> cursor.getInt(index).toByte()
                java.lang.Boolean.TYPE, java.lang.Boolean::class.java -> cursor.getInt(index) != 0
                java.lang.Double.TYPE, java.lang.Double::class.java -> cursor.getDouble(index)
                java.lang.Float.TYPE, java.lang.Float::class.java -> cursor.getFloat(index)
                ByteArray::class.java -> cursor.getBlob(index)
                else -> cursor.getString(index)
            }
            f.set(entity, value)
        }
        return entity
    }
}
