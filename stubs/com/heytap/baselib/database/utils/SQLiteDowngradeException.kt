// Stand-in for the vendor SQLite ORM's (baselib database) error for a refused version downgrade.
package com.heytap.baselib.database.utils

import android.database.sqlite.SQLiteException

class SQLiteDowngradeException(message: String) : SQLiteException(message)
