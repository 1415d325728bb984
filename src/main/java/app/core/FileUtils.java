/*
 * Small file helpers built on Kotlin stdlib IO: checking a path, reading an asset or a file as
 * UTF-8 text, and copying a stream into a file. writeText turns a string into UTF-8 bytes and
 * passes them through copyToFile. Failure handling differs by method: readAssetText and writeText
 * log and swallow ordinary exceptions, while readText and copyToFile let IOException reach the
 * caller.
 */
package app.core;

import kotlin.io.CloseableKt;

import kotlin.io.TextStreamsKt;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class FileUtils {
    public static final boolean exists(String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        return new File(path).exists();
    }

    /**
     * Returns null, after logging, when the asset is missing or cannot be read; the
     * try-with-resources closes the stream on both paths.
     */
    public static final String readAssetText(Context context, String fileName) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        try (InputStream open = context.getAssets().open(fileName)) {
            Intrinsics.checkNotNullExpressionValue(open, "open(...)");
            return TextStreamsKt.readText(new InputStreamReader(open, Charsets.UTF_8));
        } catch (Exception e) {
            Logger2.forest.errorWithTag("FileUtils", "read assets file failed: " + e.getMessage());
            return null;
        }
    }

    public static final String readText(String filePath) throws IOException {
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        File file = new File(filePath);
        // A missing path and a directory both give null instead of an exception; read errors on a
        // real file still propagate.
        if (!file.isFile()) {
            return null;
        }
        return FilesKt.readText(file, Charsets.UTF_8);
    }

    /**
     * Creates or truncates the target file; inputStream is read to its end but left open for the
     * caller to close.
     */
    public static final void copyToFile(InputStream inputStream, String filePath) throws IOException {
        Intrinsics.checkNotNullParameter(inputStream, "inputStream");
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        FileOutputStream fileOutputStream = new FileOutputStream(new File(filePath));
        try {
            // Copies in 4096-byte chunks; a 10,000-byte input takes three writes of 4096, 4096 and
            // 1808 bytes.
            byte[] buffer = new byte[4096];
            while (true) {
                int read = inputStream.read(buffer);
                if (read != -1) {
                    fileOutputStream.write(buffer, 0, read);
                } else {
                    fileOutputStream.flush();
                    break;
                }
            }
        } catch (Throwable e) {
            try {
                throw e;
            } catch (Throwable th) {
                // Closes the file, attaches any close failure to the original error as suppressed,
                // and then rethrows the original.
                CloseableKt.closeFinally(fileOutputStream, e);
                throw th;
            }
        }
        CloseableKt.closeFinally(fileOutputStream, null);
    }

    /**
     * Write failures that are Exceptions are logged, not thrown; Errors and failures from the
     * finally close escape to the outer catch and are rethrown unchecked.
     */
    public static final void writeText(String source, String filePath) {
        try {
            Intrinsics.checkNotNullParameter(source, "source");
            Intrinsics.checkNotNullParameter(filePath, "filePath");
            InputStream inputStream = null;
            try {
                InputStream byteArrayInputStream = new ByteArrayInputStream(source.getBytes(Charsets.UTF_8));
                inputStream = byteArrayInputStream;
                copyToFile(byteArrayInputStream, filePath);
            } catch (Exception e) {
                Logger2.forest.errorWithTag("FileUtils", "write file failed: " + e.getMessage(), e);
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    // 不声明受检异常地重新抛出close()等抛出的异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Because of generic erasure the cast is unchecked, so the original throwable is thrown
        // unchanged without a throws clause. The RuntimeException return type only lets callers
        // write "throw rethrowUnchecked(...)", and the method never returns.
        throw (T) thrown;
    }
}
