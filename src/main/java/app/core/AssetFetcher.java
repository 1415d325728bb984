/*
 * Glide data fetcher that opens one asset path through an AssetManager and hands the opened object
 * to the load callback. Subclasses supply openAsset and close. loadData stores what openAsset
 * returns in data so that cleanup can later pass it to close. Open failures are reported through
 * onLoadFailed, close failures in cleanup are ignored, and cancel does nothing.
 */
package app.core;

import android.content.res.AssetManager;
import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.IOException;

public abstract class AssetFetcher implements DataFetcher {
    public final AssetManager assets;
    public final String assetPath;
    public Object data;

    public abstract void close(Object data) throws IOException;

    public abstract Object openAsset(AssetManager assetManager, String assetPath) throws IOException;

    public AssetFetcher(AssetManager assetManager, String assetPath) {
        this.assets = assetManager;
        this.assetPath = assetPath;
    }

    @Override
    public void loadData(Priority priority, DataFetcher.DataCallback callback) {
        try {
            Object data = openAsset(this.assets, this.assetPath);
            // Stored before the callback runs so that cleanup can close this same object
            // afterwards.
            this.data = data;
            callback.onDataReady(data);
        } catch (IOException e) {
            // Level 3 is Log.DEBUG, so the failure is logged only when this tag is loggable at
            // debug level; the callback is told either way.
            if (Log.isLoggable("AssetPathFetcher", 3)) {
                Log.d("AssetPathFetcher", "Failed to load data from asset manager", e);
            }
            callback.onLoadFailed(e);
        }
    }

    @Override
    public void cleanup() {
        Object currentData = this.data;
        if (currentData == null) {
            return;
        }
        try {
            close(currentData);
        } catch (IOException e) {
        }
    }

    @Override
    public void cancel() {
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }
}
