/*
 * Receives the outcome of a Glide resource load: either the ready resource with its data source,
 * or the failure.
 */
package app.core;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.Resource;

public interface ResourceCallback {
    void onLoadFailed(GlideException glideException);

    void onResourceReady(Resource resource, DataSource dataSource, boolean isLoadedFromAlternateCacheKey);

    Object getResult();
}
