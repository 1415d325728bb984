package app.core

import android.database.Cursor
import android.database.CursorWrapper

/**
 * Wraps a query result so that the reader works on a plain Cursor whatever the database handed back.
 */
object CursorHelper {

    fun wrap(cursor: Cursor): Cursor = CursorWrapper(cursor)
}
