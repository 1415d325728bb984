package app.core;

/**
 * Where the core keeps downloaded files: the base directory of the product configuration and the
 * cache directory of device icons and seedling-card images. DeviceIconSource provides them.
 */
public interface CachePathProvider {
    String getBasePath();

    String getCachePath();
}
