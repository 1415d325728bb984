/*
 * Lets Glide load MediaStore content URIs as local Files. The factory builds a loader, and the
 * loader accepts only MediaStore URIs and pairs each with a fetcher keyed by the URI. The fetcher
 * queries the content resolver for the _data column and hands Glide a File at that path. When no
 * path comes back, it reports a FileNotFoundException instead.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.io.FileNotFoundException;

public final class UriModelLoader implements ModelLoader {
    public final Context context;

    public UriModelLoader(Context context) {
        this.context = context;
    }

    /**
     * Glide passes models as Object, so a model that is not a Uri throws ClassCastException here
     * and in handles rather than being declined.
     */
    @Override
    public ModelLoader.LoadData buildLoadData(Object model, int width, int height, Options options) {
        return buildLoadData((Uri) model, width, height, options);
    }

    @Override
    public boolean handles(Object model) {
        return handles((Uri) model);
    }

    public boolean handles(Uri uri) {
        return MediaStoreUtil.isMediaStoreUri(uri);
    }

    public ModelLoader.LoadData buildLoadData(Uri uri, int width, int height, Options options) {
        // The cache key depends only on the URI; width, height and options play no part in the key
        // or the fetcher.
        return new ModelLoader.LoadData(new ObjectKey(uri), new LocalUriFetcher(context, uri));
    }

    /**
     * Resolves a content URI to a file path with one content resolver query and delivers the
     * result through the Glide callback.
     */
    public static class LocalUriFetcher implements DataFetcher {
        public static final String[] PROJECTION = new String[] { "_data" };
        public final Context context;
        public final Uri uri;

        public LocalUriFetcher(Context context, Uri uri) {
            this.context = context;
            this.uri = uri;
        }

        @Override public void loadData(Priority priority, DataFetcher.DataCallback callback) {
            // The query runs on whatever thread calls loadData. With no selection, arguments or
            // sort order, every row is eligible, but only the first row is read.
            Cursor cursor = context.getContentResolver().query(uri, PROJECTION, null /*selection*/,
                    null /*selectionArgs*/, null /*sortOrder */);
            String path = null;
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // getColumnIndexOrThrow throws IllegalArgumentException if the result has
                        // no _data column.
                        int columnIndex = cursor.getColumnIndexOrThrow(PROJECTION[0]);
                        path = cursor.getString(columnIndex);
                    }
                } finally {
                    // Closing in finally releases the cursor even when reading the column throws.
                    cursor.close();
                }
            }

            // One check covers a null cursor, an empty cursor and a null or empty column value,
            // because path stays null or empty in each case.
            if (TextUtils.isEmpty(path)) {
                callback.onLoadFailed(new FileNotFoundException("Failed to find file path for: " + uri));
                return;
            }

            // The path is not checked for existence here before it is passed on.
            callback.onDataReady(new File(path));
        }

        /**
         * The query finishes before loadData returns, so cleanup and cancel have nothing to
         * release or stop.
         */
        @Override public void cleanup() { }
        @Override public void cancel() { }
        @Override public Class getDataClass() { return File.class; }
        @Override public DataSource getDataSource() { return DataSource.LOCAL; }
    }

    public static final class Factory implements ModelLoaderFactory {
        public final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        /**
         * Each call returns a new loader sharing the factory's context.
         */
        @Override public ModelLoader build(MultiModelLoaderFactory multiFactory) {
            return new UriModelLoader(context);
        }

        // The library's factory interface asks for it; nothing to release.
        @Override public void teardown() { }
    }
}
