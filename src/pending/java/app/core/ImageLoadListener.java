package app.core;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

/**
 * Callbacks for a Glide image load, one for failure and one for success.
 */
public interface ImageLoadListener {
    boolean onLoadError(GlideException glideException, Object obj, LoadTarget target, boolean z);

    boolean onLoaded(Object resource, Object obj, LoadTarget target, DataSource dataSource, boolean z);
}
