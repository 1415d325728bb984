/*
 * Reads and upserts rows in the two tables that IotDbHelper creates, always through its shared
 * writable handle. updateUiModel and updateUICardBean each begin a transaction, then call the
 * matching getter (getUiModel or getCardInfo) on the same handle to choose between insert and
 * update, then mark the transaction successful. If an exception skips that mark, endTransaction
 * rolls the write back. The getters return null when no context is available, the key is empty, no
 * row matches, or the query fails. Any cursor they open is closed in a finally block.
 */
package com.heytap.smarthome.iot.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.heytap.smarthome.iot.util.AppUtil;
import com.heytap.smarthome.iot.util.IotLogUtil;
import com.heytap.smarthome.iot.util.JsonUtil;
import com.heytap.smarthome.iot.util.StringUtils;

public class UiModelDBUtils {
    private static String TAG = "DbScanDeviceUtil";

    public static final String MODEL_KEY = "modelkey";

    public static final String MODEL_VERSION = "modelversion";

    public static final String MODEL_CONTENT = "modelcontent";

    public static final String CARD_INFO_PID = "pid";

    public static final String CARD_INFO_CONTENT = "content";

    /**
     * Stores content for modelKey whatever version is already stored. An existing row with the key
     * is overwritten with the new version and content; otherwise a new row is inserted. With no
     * context, the method logs and returns before touching the database.
     */
    public static void updateUiModel(String modelKey, int modelVersion, String modelContent) {

        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = IotDbHelper.getSQLiteDatabase(AppUtil.getAppContext());
        } catch (AppUtil.CustomContextNullException e) {
            IotLogUtil.d(TAG, "updateUiModel updateUiModel CustomContextNullException");
            return;
        }

        ContentValues values = new ContentValues();

        try {

            sqLiteDatabase.beginTransaction();
            values.clear();
            // -1 matches the key regardless of version
            UiModelDbBean bean = getUiModel(modelKey, -1);
            if (bean == null) {
                values.put(MODEL_KEY, modelKey);
                values.put(MODEL_VERSION, modelVersion);
                values.put(MODEL_CONTENT, modelContent);
                // Inserting Row
                sqLiteDatabase.insert(IotDbHelper.TABLE_UI_MODEL, null, values);
                IotLogUtil.d(TAG, "updateUiModel 2" + " modelKey" +modelKey +"  modelVersion"+modelVersion);


            } else {
                values.put(MODEL_KEY, modelKey);
                values.put(MODEL_VERSION, modelVersion);
                values.put(MODEL_CONTENT, modelContent);
                // Rewrites every row whose modelkey matches, so several rows for one key would all
                // receive the same values.
                sqLiteDatabase.update(IotDbHelper.TABLE_UI_MODEL, values, MODEL_KEY + "=?",
                        new String[]{modelKey});
                IotLogUtil.d(TAG, "updateUiModel 1" + " modelKey" +modelKey +"  modelVersion"+modelVersion);
            }

            sqLiteDatabase.setTransactionSuccessful();
            IotLogUtil.d(TAG, "updateUiModel setTransactionSuccessful");
        } catch (Exception e) {
            IotLogUtil.e(TAG, "updateUiModel exception msg =" + e.getMessage());
        } finally {
            try {
                // Runs even after an exception. If setTransactionSuccessful was not reached, the
                // insert or update is rolled back.
                sqLiteDatabase.endTransaction();
            } catch (Exception e) {
                IotLogUtil.e(TAG, "updateUiModel exception  endTransaction msg =");
            }
        }
    }


    /**
     * A modelVersion of -1 matches on the key only; any other value requires both key and version
     * to match. For example, key "a" with version 3 queries modelkey=? AND modelversion=? with the
     * arguments "a" and "3".
     */
    public static UiModelDbBean getUiModel(String modelKey, int modelVersion) {
        IotLogUtil.d(TAG, "getUiModel modelKey =" + modelKey +" modelVersion ="+modelVersion);

        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = IotDbHelper.getSQLiteDatabase(AppUtil.getAppContext());
        } catch (AppUtil.CustomContextNullException e) {
            IotLogUtil.d(TAG, "getUiModel CustomContextNullException");
            return null;
        }
        // Checked only after the handle is obtained, so an empty key still opens the database but
        // returns null without querying.
        if (StringUtils.isEmpty(modelKey)) {
            return null;
        }
        UiModelDbBean result = null;
        Cursor query = null;
        try {
           String selection = null;
           String [] selectionArgs = null;

            if (modelVersion == -1){
                selection = MODEL_KEY + "=?";
                selectionArgs =new String[]{modelKey};
            } else {

                selection = MODEL_KEY + "=? AND " + MODEL_VERSION + "=?";
                selectionArgs = new String[]{modelKey, modelVersion+""};
            }
	        IotLogUtil.d(TAG, "getUiModel 3");
            query = sqLiteDatabase.query(IotDbHelper.TABLE_UI_MODEL, null,
                    selection, selectionArgs,
                    null, null, null);

            if (query != null) {
                IotLogUtil.d(TAG, "getUiModel query.getCount:" + query.getCount());
                if (query.getCount() > 0) {
                    // Only the first matching row is read. Since no ordering is given, which row
                    // comes first among duplicates is not fixed.
                    if (query.moveToFirst()) {

                        result = new UiModelDbBean();

                        result.setModelKey(query.getString(query.getColumnIndex(MODEL_KEY)));
                        result.setModelVersion(query.getInt(query.getColumnIndex(MODEL_VERSION)));
                        result.setModelContent(query.getString(query.getColumnIndex(MODEL_CONTENT)));
                    }
                }
            }

        }catch (Exception e){
            IotLogUtil.e(TAG, "getUiModel exception msg =" + e.getMessage());
        } finally {
            closeCursor(query);
        }

        // The bean is serialized to JSON only when logging is on, which avoids the Gson work
        // otherwise.
        if (IotLogUtil.isShowLog()) {
            IotLogUtil.d(TAG, "getUiModel result = " + JsonUtil.buildGson().toJson(result));
        }

        return result;
    }

    /**
     * Any Throwable from close is printed and swallowed, so cleanup in a finally block cannot
     * replace the method's result.
     */
    private static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();

        }
    }



    /**
     * Upsert keyed by pidUsespec. A row counts as existing when a content value is read for the
     * key, even if that content is empty.
     */
    public static void updateUICardBean(String pidUsespec, String cardBeanStr) {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = IotDbHelper.getSQLiteDatabase(AppUtil.getAppContext());
        } catch (AppUtil.CustomContextNullException e) {
            IotLogUtil.d(TAG, "updateUICardBean updateUiModel CustomContextNullException");
            return;
        }

        ContentValues values = new ContentValues();

        try {

            sqLiteDatabase.beginTransaction();
            values.clear();
            // Null here means no matching row, an empty pidUsespec, or a failed query; any of
            // these sends the method to the insert branch.
            String content = getCardInfo(pidUsespec);
            if (content != null) {
                values.put(CARD_INFO_PID,pidUsespec);
                values.put(CARD_INFO_CONTENT, cardBeanStr);
                // Updates every row with this pid; the pid column is rewritten with the same
                // value.
                sqLiteDatabase.update(IotDbHelper.TABLE_CARDINFO, values, CARD_INFO_PID + "=?",
                        new String[]{pidUsespec});

                IotLogUtil.d(TAG, "updateUICardBean 1" + " pidUsespec=" + pidUsespec + "  Content=" + cardBeanStr);
            } else {
                values.put(CARD_INFO_PID,pidUsespec);
                values.put(CARD_INFO_CONTENT, cardBeanStr);
                // Inserting Row
                sqLiteDatabase.insert(IotDbHelper.TABLE_CARDINFO, null, values);
                IotLogUtil.d(TAG, "updateUICardBean 2" + " pidUsespec=" + pidUsespec + "  Content=" + cardBeanStr);
            }

            sqLiteDatabase.setTransactionSuccessful();
            IotLogUtil.d(TAG, "updateUICardBean setTransactionSuccessful");
        } catch (Exception e) {
            IotLogUtil.e(TAG, "updateUICardBean exception msg =" + e.getMessage());
        } finally {
            try {
                sqLiteDatabase.endTransaction();
            } catch (Exception e) {
                IotLogUtil.e(TAG, "updateUICardBean exception  endTransaction msg =");
            }
        }
    }

    /**
     * Returns the content of the first row whose pid equals pidUsespec, or null.
     */
    public static String getCardInfo(String pidUsespec) {
        IotLogUtil.d(TAG, "getCardInfo pidUsespec =" + pidUsespec);

        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = IotDbHelper.getSQLiteDatabase(AppUtil.getAppContext());
        } catch (AppUtil.CustomContextNullException e) {
            IotLogUtil.d(TAG, "getCardInfo CustomContextNullException");
            return null;
        }
        String[] selectionArgs = new String[]{pidUsespec};
        if (StringUtils.isEmpty(pidUsespec)) {
            return null;
        }
        String result = null;

        Cursor query = null;
        try{
            IotLogUtil.d(TAG, "getCardInfo 3");
            query = sqLiteDatabase.query(IotDbHelper.TABLE_CARDINFO, null,
                    CARD_INFO_PID + "=?", selectionArgs,
                    null, null, null);
            if (query != null) {
                IotLogUtil.d(TAG, "getCardInfo query.getCount:" + query.getCount());
                if (query.getCount() > 0) {
                    if (query.moveToFirst()) {

                        // A NULL content column is read back as null, which updateUICardBean
                        // treats the same as no row and answers with an insert.
                        String content = query.getString(query.getColumnIndex(CARD_INFO_CONTENT));
                                result = content;
                    }
                }
            }

        }catch (Exception e){
            IotLogUtil.e(TAG, "getUiModel exception msg =" + e.getMessage());
        } finally {
            closeCursor(query);
        }

        return result;
    }
}
