/*
 * Extracts ZIP archives into a directory and deletes directory trees. unzipFromAssets opens an app
 * asset and hands the stream to unzipStream. It turns IO, security, illegal-state and argument
 * failures into a logged false result. unzipStream walks the entries in order, rejects any entry
 * whose canonical path leaves the target directory, and writes file contents through one shared
 * buffer. deleteRecursively removes a tree depth first.
 */
package app.core;

import android.content.Context;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtils {
    public static final ZipUtils INSTANCE = new ZipUtils();

    /**
     * Returns true only after unzipStream completes. Any of the four caught exception kinds,
     * including the SecurityException for an escaping entry, is logged and yields false; other
     * exceptions propagate.
     */
    public static final boolean unzipFromAssets(Context context, String assetName, File outputDir) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(assetName, "assetName");
        Intrinsics.checkNotNullParameter(outputDir, "outputDir");
        try {
            InputStream inputStream = context.getAssets().open(assetName);
            Throwable error = null;
            try {
                Intrinsics.checkNotNull(inputStream);
                unzipStream(inputStream, outputDir);
            } catch (Throwable streamError) {
                error = streamError;
                throw streamError;
            } finally {
                // Closes the asset stream whether or not an error occurred. If closing fails after
                // an earlier error, the earlier error is still the one thrown.
                CloseableKt.closeFinally(inputStream, error);
            }
            return true;
        } catch (IOException e) {
            Logger2.forest.log("ZipUtils", "Failed to unzip " + assetName + " from assets due to IO error", e);
            return false;
        } catch (SecurityException e) {
            Logger2.forest.log("ZipUtils", "Failed to unzip " + assetName + " from assets due to security restrictions", e);
            return false;
        } catch (IllegalStateException e) {
            Logger2.forest.log("ZipUtils", "Failed to unzip " + assetName + " from assets due to illegal state", e);
            return false;
        } catch (IllegalArgumentException e) {
            Logger2.forest.log("ZipUtils", "Failed to unzip " + assetName + " from assets due to invalid arguments", e);
            return false;
        }
    }

    /**
     * Does nothing for a missing path. Children are removed before their parent, because a
     * directory must be empty to be deleted. listFiles gives null for a path that is not a
     * readable directory, and then only the path itself is deleted.
     */
    public static final void deleteRecursively(File dir) {
        Intrinsics.checkNotNullParameter(dir, "dir");
        if (!dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    Intrinsics.checkNotNull(file);
                    deleteRecursively(file);
                } else {
                    file.delete();
                }
            }
        }
        dir.delete();
    }

    public static final void unzipStream(InputStream inputStream, File file) throws IOException {
        if (!file.exists()) {
            file.mkdirs();
        }
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
        Throwable error = null;
        try {
            // One 4 KB buffer is reused for every file entry.
            byte[] buffer = new byte[4096];
            while (true) {
                ZipEntry nextEntry = zipInputStream.getNextEntry();
                if (nextEntry == null) {
                    break;
                }
                // Entry names are resolved relative to the target directory and may contain
                // separators or '..' segments, hence the canonical check below.
                File entryFile = new File(file, nextEntry.getName());
                String canonicalPath = entryFile.getCanonicalPath();
                Intrinsics.checkNotNullExpressionValue(canonicalPath, "getCanonicalPath(...)");
                String canonicalDirPath = file.getCanonicalPath();
                Intrinsics.checkNotNullExpressionValue(canonicalDirPath, "getCanonicalPath(...)");
                // Entries must resolve to the target directory itself or to a path below it.
                String dirPrefix = canonicalDirPath.endsWith(File.separator) ? canonicalDirPath : canonicalDirPath + File.separator;
                // Example: with target /data/out, the entry ../x resolves to /data/x, which is
                // neither /data/out nor under /data/out/, so extraction stops with
                // SecurityException. The entry a/b.txt resolves to /data/out/a/b.txt and passes.
                // The separator suffix keeps /data/outside from matching. Entries written before a
                // rejection stay on disk.
                if (!canonicalPath.equals(canonicalDirPath) && !StringsKt.startsWith(canonicalPath, dirPrefix, false)) {
                    throw new SecurityException("Invalid ZIP entry path: " + nextEntry.getName());
                }
                if (nextEntry.isDirectory()) {
                    entryFile.mkdirs();
                } else {
                    // Parent directories are created here because an archive need not list a
                    // directory entry before the files inside it.
                    File parentFile = entryFile.getParentFile();
                    if (parentFile != null) {
                        parentFile.mkdirs();
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(entryFile);
                    Throwable fileError = null;
                    try {
                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                        Throwable bufferError = null;
                        try {
                            while (true) {
                                // ZipInputStream.read returns -1 at the end of the current entry,
                                // not the whole archive, so this loop copies exactly one entry.
                                int read = zipInputStream.read(buffer);
                                if (read != -1) {
                                    bufferedOutputStream.write(buffer, 0, read);
                                } else {
                                    break;
                                }
                            }
                            bufferedOutputStream.flush();
                        } catch (Throwable writeError) {
                            bufferError = writeError;
                            throw writeError;
                        } finally {
                            CloseableKt.closeFinally(bufferedOutputStream, bufferError);
                        }
                    } catch (Throwable outputError) {
                        fileError = outputError;
                        throw outputError;
                    } finally {
                        CloseableKt.closeFinally(fileOutputStream, fileError);
                    }
                    // Entries without a recorded time report -1, so only positive times are
                    // applied to the written file.
                    if (nextEntry.getTime() > 0) {
                        entryFile.setLastModified(nextEntry.getTime());
                    }
                }
            }
        } catch (Throwable readError) {
            error = readError;
            throw readError;
        } finally {
            CloseableKt.closeFinally(zipInputStream, error);
        }
    }
}
