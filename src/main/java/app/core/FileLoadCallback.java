/*
 * Adapts a Glide Encoder to FileCache.FileFilter2. accept writes the stored model to the given
 * file with the stored options and returns the encoder's success flag.
 */
package app.core;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;

import java.io.File;

public class FileLoadCallback implements FileCache.FileFilter2 {
    public final Encoder loader;
    public final Object model;
    public final Options options;

    public FileLoadCallback(Encoder loader, Object model, Options options) {
        this.loader = loader;
        this.model = model;
        this.options = options;
    }

    @Override
    public boolean accept(File object) {
        return loader.encode(model, object, options);
    }
}
