/*
 * Copies device rows from a database Cursor into in-memory MatrixCursor objects whose second
 * column holds the decoded payload. Both converters read string columns through
 * getStringOrDefault. Each turns the stored text into a pair with StringExtKt.splitToPair and
 * decodes it with ZipCodec. They differ in how they handle errors, whether they fall back to the
 * raw text, and whether the source cursor is closed.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.database.Cursor;
import android.database.MatrixCursor;

public abstract class CursorExtKt {

    public static final Cursor toPairedDeviceCursor(Cursor cursor) {
        Intrinsics.checkNotNullParameter(cursor, "<this>");
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"device_id", "data"});
        try {
            if (cursor.moveToFirst()) {
                do {
                    // When a column's index is not valid, the value is the empty string, so a row
                    // is still produced.
                    String device_id = getStringOrDefault$default(cursor, "device_id", null, 2, null);
                    String data = ZipCodec.Companion.decode(StringExtKt.splitToPair(getStringOrDefault$default(cursor, "data", null, 2, null)));
                    MatrixCursor.RowBuilder newRow = matrixCursor.newRow();
                    newRow.add(device_id);
                    newRow.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Throwable th) {
            // Any throwable ends the loop and is logged. Rows added before it stay in the returned
            // cursor, and the source cursor is not closed here.
            Logger2.logger.error("CursorExt", "error when convert paired device", th);
        }
        return matrixCursor;
    }

    public static final String getStringOrDefault(Cursor cursor, String columnName, String defaultValue) {
        Intrinsics.checkNotNullParameter(cursor, "<this>");
        Intrinsics.checkNotNullParameter(columnName, "columnName");
        Intrinsics.checkNotNullParameter(defaultValue, "default");
        int columnIndex = cursor.getColumnIndex(columnName);
        return IndexUtils.isValid(columnIndex) ? cursor.getString(columnIndex) : defaultValue;
    }

    /**
     * Kotlin default-argument bridge: when bit 2 of mask is set, defaultValue is replaced by the
     * empty string. The marker argument is ignored.
     */
    public static String getStringOrDefault$default(Cursor cursor, String columnName, String defaultValue, int mask, Object marker) {
        if ((mask & 2) != 0) {
            defaultValue = "";
        }
        return getStringOrDefault(cursor, columnName, defaultValue);
    }

    public static final Cursor toDeviceCursor(Cursor cursor) {
        String value;
        Intrinsics.checkNotNullParameter(cursor, "<this>");
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"device_id", "device_data"});
        try {
            if (cursor.moveToFirst()) {
                do {
                    String deviceData = getStringOrDefault$default(cursor, "device_data", null, 2, null);
                    String decoded = ZipCodec.Companion.decode(StringExtKt.splitToPair(deviceData));
                    MatrixCursor.RowBuilder newRow = matrixCursor.newRow();
                    newRow.add(getStringOrDefault$default(cursor, "device_id", null, 2, null));
                    // A blank decode result falls back to the raw stored text, so a value that
                    // decodes to an empty or whitespace-only string is copied unchanged.
                    if (StringsKt.isBlank(decoded)) {
                        value = deviceData;
                    } else {
                        value = decoded;
                    }
                    newRow.add(value);
                } while (cursor.moveToNext());
            }
        } finally {
            // The source cursor is closed even when decoding throws. Exceptions from close are
            // swallowed, so they cannot replace the result or the original error.
            try {
                cursor.close();
            } catch (Exception unused) {
            }
        }
        return matrixCursor;
    }
}
