package app.core;

import java.io.File;

public interface FileCache {

    interface FileFilter2 {

        boolean accept(File file);
    }

    interface Builder {

        FileCache build();
    }

    /**
     * Entries are keyed by HashKey; the filter decides which files fetch accepts.
     */
    void fetch(HashKey key, FileFilter2 filter);

    File getFile(HashKey key);
}
