/*
 * Callback pair for a Glide request: onLoadError receives the GlideException, and onLoaded
 * receives the resource and its DataSource, both along with model, target and isFirstResource.
 */
package app.core;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

public interface ImageLoadListener {
    boolean onLoadError(GlideException glideException, Object model, Target target, boolean isFirstResource);

    boolean onLoaded(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource);
}
