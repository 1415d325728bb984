/*
 * Adapts Android's Filter to a client that owns the cursor. performFiltering asks the client to
 * run the query and wraps the cursor with its row count. convertResultToString hands the cursor
 * back to the client for display text. publishResults then passes the new cursor to the client
 * through changeCursor.
 */
package app.core;

import android.database.Cursor;
import android.widget.Filter;

public class CursorFilter extends Filter {
    public CursorFilterClient mClient;

    public interface CursorFilterClient {
        void changeCursor(Cursor cursor);

        CharSequence convertToString(Cursor cursor);

        Cursor getCursor();

        Cursor runQuery(CharSequence charSequence);
    }

    public CursorFilter(CursorFilterClient cursorFilterClient) {
        this.mClient = cursorFilterClient;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return this.mClient.convertToString((Cursor) resultValue);
    }

    @Override
    public Filter.FilterResults performFiltering(CharSequence charSequence) {
        Cursor cursor = this.mClient.runQuery(charSequence);
        Filter.FilterResults filterResults = new Filter.FilterResults();
        if (cursor != null) {
            filterResults.count = cursor.getCount();
            filterResults.values = cursor;
        } else {
            // A query that yields no cursor is reported as zero results.
            filterResults.count = 0;
            filterResults.values = null;
        }
        return filterResults;
    }

    @Override
    public void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
        Cursor cursor = this.mClient.getCursor();
        Object obj = filterResults.values;
        // A null result, or the cursor the client already holds, leaves the client untouched, so
        // the current rows stay in place.
        if (obj == null || obj == cursor) {
            return;
        }
        this.mClient.changeCursor((Cursor) obj);
    }
}
