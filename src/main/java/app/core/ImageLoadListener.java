package app.core;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

/**
 * Callbacks for a Glide image load, one for failure and one for success.
 */
public interface ImageLoadListener {
    boolean onLoadError(GlideException glideException, Object obj, Target target, boolean z);

    boolean onLoaded(Object resource, Object obj, Target target, DataSource dataSource, boolean z);
}
