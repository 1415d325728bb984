/*
 * Opens the local SQLite database that stores UI model rows and card info rows, and hands out one
 * process-wide helper and one shared writable handle. getSQLiteDatabase builds the helper lazily
 * and reopens the handle whenever it is null or closed. On the first open of a new database file,
 * SQLite calls onCreate, which creates both tables using column names from UiModelDBUtils. Both
 * static accessors lock on the same object, so creating the helper and opening the handle cannot
 * race.
 */
package com.heytap.smarthome.iot.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.heytap.smarthome.iot.util.IotLogUtil;

public class IotDbHelper extends SQLiteOpenHelper {

    private static String TAG = "IotDbHelper";
    /**
     * Lock for creating the shared helper and opening the shared database handle. getInstance
     * and getSQLiteDatabase both use it.
     */
    private static final byte[] sGetInstanceLock = new byte[0];
    /**
     * Volatile so that the unlocked null check in the double-checked locking only sees a fully
     * built helper.
     */
    private static volatile IotDbHelper instance = null;
    /**
     * Closing this shared handle is tolerated: on the next getSQLiteDatabase call, isOpen()
     * returns false and a fresh handle is opened.
     */
    private static volatile SQLiteDatabase mSQLiteDatabase = null;

    private static final String DB_NAME = "heythings_iot_uimodel.db";
    private static final int DB_VERSION = 1;

    public static final String TABLE_UI_MODEL = "table_heythings_iot_uimodel";

    public static final String TABLE_CARDINFO = "table_heythings_iot_cardinfo";
    public static final String _ID = "_id";


    public IotDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Keeps whatever context the first caller passes, unlike getSQLiteDatabase, which uses the
     * application context. A later call with another context still gets the first helper.
     */
    public static IotDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (sGetInstanceLock) {
                if (instance == null) {
                    instance = new IotDbHelper(context);
                }
            }
        }
        return instance;
    }

    public static SQLiteDatabase getSQLiteDatabase(Context context) {
        if (mSQLiteDatabase == null || !mSQLiteDatabase.isOpen()) {
            synchronized (sGetInstanceLock) {
                // Rechecked under the lock so that two threads that both saw a missing or closed
                // handle open it only once.
                if (mSQLiteDatabase == null || !mSQLiteDatabase.isOpen()) {
                    if (instance == null) {
                        instance = new IotDbHelper(context.getApplicationContext());
                    }
                    mSQLiteDatabase = instance.getWritableDatabase();
                }
            }
        }
        return mSQLiteDatabase;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTableUiModule(db);

        createTableCardInfo(db);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 设备ui model 表
     *
     * @param db
     */
    private void createTableUiModule(SQLiteDatabase db) {
        IotLogUtil.d(TAG, "createTableScanDevice");
        // Builds CREATE TABLE IF NOT EXISTS table_heythings_iot_uimodel (_id INTEGER PRIMARY KEY
        // AUTOINCREMENT, modelkey TEXT, modelversion INTEGER, modelcontent TEXT). Because modelkey
        // has no unique constraint, one row per key depends on the upsert in UiModelDBUtils.
        String createTableSql =
                new StringBuilder().append("CREATE TABLE IF NOT EXISTS ")
                        .append(TABLE_UI_MODEL)
                        .append(" (")
                        .append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                        .append(UiModelDBUtils.MODEL_KEY).append(" TEXT,")
                        .append(UiModelDBUtils.MODEL_VERSION).append(" INTEGER,")
                        .append(UiModelDBUtils.MODEL_CONTENT).append(" TEXT")
                        .append(")").toString();

        db.execSQL(createTableSql);
    }

    /**
     * 存储卡片ui信息的表，结构为pidUsespec对应的卡片内容
     * @param db
     */
    private void createTableCardInfo(SQLiteDatabase db) {

        IotLogUtil.d(TAG, "createTableCardInfo");
        // Card rows pair a pid text key with a content text. As with the UI model table,
        // duplicates are kept out only by updateUICardBean checking before it inserts.
        String createTableSql =
                new StringBuilder().append("CREATE TABLE IF NOT EXISTS ")
                        .append(TABLE_CARDINFO)
                        .append(" (")
                        .append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                        .append(UiModelDBUtils.CARD_INFO_PID).append(" TEXT,")
                        .append(UiModelDBUtils.CARD_INFO_CONTENT).append(" TEXT")
                        .append(")").toString();

        db.execSQL(createTableSql);
    }



}
