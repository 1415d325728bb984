/*
 * Loads Android resources by Integer id for a Glide-style pipeline. Each of the three factories
 * also serves as the ResourceOpener for its data type (Drawable, AssetFileDescriptor or raw
 * InputStream) and creates a loader around itself. The loader turns an id into a LoadResult with a
 * key and a ResourceFetcher. The fetcher opens the resource when loadData runs, keeps it, and
 * hands it back to the opener in cleanup. Themes travel through the load options.
 */
package app.core;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;

import java.io.IOException;
import java.io.InputStream;

public final class ResourceModelLoader
implements ModelHandler {
    public final Context appContext;
    public final ResourceOpener opener;

    public ResourceModelLoader(Context context, ResourceOpener resourceOpener) {
        // Keeps the application context rather than the context passed in.
        this.appContext = context.getApplicationContext();
        this.opener = resourceOpener;
    }

    public static HandlerFactory forDrawable(Context context) {
        return new DrawableFactory(context);
    }

    public static HandlerFactory forAssetFd(Context context) {
        return new AssetFdFactory(context);
    }

    public static HandlerFactory forRawStream(Context context) {
        return new RawStreamFactory(context);
    }

    @Override
    public ModelHandler.LoadResult buildLoadResult(Object model, int width, int height, LoadOptions options) {
        // The model must be an Integer resource id; anything else fails with ClassCastException.
        return buildResourceLoadResult((Integer) model, width, height, options);
    }

    @Override
    public boolean handles(Object model) {
        return handlesResource((Integer) model);
    }

    public ModelHandler.LoadResult buildResourceLoadResult(Integer resourceId, int width, int height, LoadOptions options) {
        Resources.Theme theme = (Resources.Theme) options.get(ResourceOptions.THEME);
        // Example: with a THEME option the theme's own Resources are used; with none, the
        // application's Resources and a null theme are passed on.
        Resources resources = theme != null ? theme.getResources() : this.appContext.getResources();
        return new ModelHandler.LoadResult(new ModelKey(resourceId), new ResourceFetcher(theme, resources, this.opener, resourceId.intValue()));
    }

    /**
     * Accepts every id; an unknown one is only found at load time, through NotFoundException.
     */
    public boolean handlesResource(Integer resourceId) {
        return true;
    }

    public static final class ResourceFetcher
    implements DataProvider {
        public final int resourceId;
        public final Resources resources;
        public final ResourceOpener opener;
        /**
         * Set only after a successful open and read by cleanup; it stays null if loading failed.
         */
        public Object data;
        public final Resources.Theme theme;

        public ResourceFetcher(Resources.Theme theme, Resources resources, ResourceOpener resourceOpener, int resourceId) {
            this.theme = theme;
            this.resources = resources;
            this.opener = resourceOpener;
            this.resourceId = resourceId;
        }

        @Override
        public Class getDataClass() {
            return this.opener.getDataClass();
        }

        @Override
        public void cleanup() {
            Object object = this.data;
            // Nothing to release when no resource was opened.
            if (object == null) {
                return;
            }
            try {
                this.opener.release(object);
            }
            catch (IOException iOException) {
                // Release failures are ignored.
            }
        }

        /**
         * Nothing to stop: loadData does all its work before it returns.
         */
        @Override
        public void cancel() {
        }

        @Override
        public void loadData(Priority priority, DataProvider.Callback callback) {
            Object resource;
            try {
                resource = this.opener.openResource(this.theme, this.resources, this.resourceId);
                // Stored before onDataReady so a later cleanup can release it.
                this.data = resource;
                callback.onDataReady(resource);
            }
            catch (Resources.NotFoundException notFoundException) {
                // Only a missing resource is reported through onLoadFailed; other exceptions from
                // the opener propagate to the caller.
                callback.onLoadFailed(notFoundException);
            }
        }

        @Override
        public DataSource getDataSource() {
            // Resources ship inside the app package, hence a local source.
            return DataSource.LOCAL;
        }
    }

    public static final class RawStreamFactory
    implements HandlerFactory,
    ResourceOpener {
        public final Context context;

        public RawStreamFactory(Context context) {
            this.context = context;
        }

        @Override
        public Class getDataClass() {
            return InputStream.class;
        }

        @Override
        public InputStream openResource(Resources.Theme theme, Resources resources, int resourceId) {
            // The theme is not needed for raw data and is ignored.
            return resources.openRawResource(resourceId);
        }

        @Override
        public void release(Object resource) throws IOException {
            close((InputStream) resource);
        }

        public void close(InputStream inputStream) throws IOException {
            inputStream.close();
        }

        @Override
        public ModelHandler createHandler(FactoryRegistry registry) {
            return new ResourceModelLoader(this.context, this);
        }
    }

    public static final class AssetFdFactory
    implements HandlerFactory,
    ResourceOpener {
        public final Context context;

        public AssetFdFactory(Context context) {
            this.context = context;
        }

        @Override
        public Class getDataClass() {
            return AssetFileDescriptor.class;
        }

        @Override
        public AssetFileDescriptor openResource(Resources.Theme theme, Resources resources, int resourceId) {
            // Also ignores the theme; the returned descriptor is closed in release.
            return resources.openRawResourceFd(resourceId);
        }

        @Override
        public void release(Object resource) throws IOException {
            close((AssetFileDescriptor) resource);
        }

        public void close(AssetFileDescriptor assetFileDescriptor) throws IOException {
            assetFileDescriptor.close();
        }

        @Override
        public ModelHandler createHandler(FactoryRegistry registry) {
            return new ResourceModelLoader(this.context, this);
        }
    }

    public static final class DrawableFactory
    implements HandlerFactory,
    ResourceOpener {
        public final Context context;

        public DrawableFactory(Context context) {
            this.context = context;
        }

        @Override
        public Class getDataClass() {
            return Drawable.class;
        }

        @Override
        public Drawable openResource(Resources.Theme theme, Resources resources, int resourceId) {
            // Uses the factory's context and the theme; the Resources argument is not used.
            return DrawableLoader.getDrawable(this.context, resourceId, theme);
        }

        @Override
        public void release(Object resource) {
            close((Drawable) resource);
        }

        /**
         * Drawables hold nothing to close, so release does nothing.
         */
        public void close(Drawable drawable) {
        }

        @Override
        public ModelHandler createHandler(FactoryRegistry registry) {
            // Each call builds a new loader with this factory as its opener; the registry is not
            // consulted.
            return new ResourceModelLoader(this.context, this);
        }
    }

    /**
     * Contract for each data type: open a resource by theme, Resources and id, release what open
     * returned, and report the class of that data.
     */
    public interface ResourceOpener {
        Object openResource(Resources.Theme theme, Resources resources, int resourceId);

        void release(Object resource) throws IOException;

        Class getDataClass();
    }
}
