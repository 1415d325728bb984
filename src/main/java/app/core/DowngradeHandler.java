package app.core;

import android.database.sqlite.SQLiteDatabase;

import com.heytap.baselib.database.utils.SQLiteDowngradeException;

public class DowngradeHandler {
    /**
     * Rejects a database downgrade by throwing.
     *
     * @param db         The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Always throws. For example, going from 5 to 3 gives "Can't downgrade database from
        // version 5 to 3".
        throw new SQLiteDowngradeException(
                "Can't downgrade database from version "
                        + oldVersion + " to " + newVersion);
    }
}
