package app.core;

import java.io.File;

/**
 * Accepts a file when loader.load succeeds for the captured model and options.
 */
public class FileLoadCallback implements FileCache.FileFilter2 {
    public final FileModelLoader loader;
    public final Object model;
    public final DecodeOptions options;

    public FileLoadCallback(FileModelLoader loader, Object model, DecodeOptions options) {
        this.loader = loader;
        this.model = model;
        this.options = options;
    }

    @Override
    public boolean accept(File object) {
        return loader.load(model, object, options);
    }
}
