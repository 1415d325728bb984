/*
 * Path helpers: one returns a path's last name element, falling back to "", and the other
 * relativizes against a base, rethrowing any failure with both paths added to the message.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import java.nio.file.Path;

public abstract class PathsKt extends AbstractPathUtils {
    /**
     * Returns the last name element, or "" when there is none. "/a/b.txt" gives "b.txt", and a
     * root such as "/" gives "".
     */
    public static final String fileNameOrEmpty(Path $this$fileNameOrEmpty) {
        Intrinsics.checkNotNullParameter($this$fileNameOrEmpty, "<this>");
        Path fileName = $this$fileNameOrEmpty.getFileName();
        String string = fileName != null ? fileName.toString() : null;
        return string == null ? "" : string;
    }

    public static final Path relativize(Path $this$relativize, Path other) {
        Intrinsics.checkNotNullParameter($this$relativize, "<this>");
        // The null check reports this argument as "base", the same label the error text below
        // uses.
        Intrinsics.checkNotNullParameter(other, "base");
        try {
            return PathRelativizer.INSTANCE.relativize($this$relativize, other);
        } catch (IllegalArgumentException e) {
            // The caught exception stays as the cause, and String.valueOf turns a null message
            // into "null".
            throw new IllegalArgumentException(String.valueOf(e.getMessage()) + "\nthis path: " + $this$relativize + "\nbase path: " + other, e);
        }
    }
}
