package app.core;

import com.bumptech.glide.load.Key;

import java.io.File;

public interface FileCache {

    interface FileFilter2 {

        boolean accept(File file);
    }

    interface Builder {

        FileCache build();
    }

    /**
     * Entries are keyed by Key; the filter decides which files fetch accepts.
     */
    void fetch(Key key, FileFilter2 filter);

    File getFile(Key key);
}
