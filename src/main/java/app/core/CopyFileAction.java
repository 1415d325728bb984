/*
 * Supplies one shared copy step for Kotlin's path copy machinery. Each call copies one source path
 * to a target, but leaves an existing target directory untouched when the source is also a
 * directory, and returns CONTINUE so the walk goes on. IO failures surface as unchecked
 * exceptions.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Arrays;

import kotlin.io.path.CopyActionContext;
import kotlin.io.path.CopyActionResult;
import kotlin.io.path.LinkFollowing;

public final class CopyFileAction implements CopyActionContext {
    public static final CopyFileAction INSTANCE = new CopyFileAction();

    @Override
    public CopyActionResult copyToIgnoringExistingDirectory(Path path, Path target, boolean followLinks) {
        try {
            Intrinsics.checkNotNullParameter(path, "<this>");
            Intrinsics.checkNotNullParameter(target, "target");
            // LinkOption values also serve as CopyOption values, so this one array governs both
            // the directory test and the copy.
            LinkOption[] linkOptions = LinkFollowing.INSTANCE.toLinkOptions(followLinks);
            if (!Files.isDirectory(path, (LinkOption[]) Arrays.copyOf(linkOptions, linkOptions.length)) || !Files.isDirectory(target, LinkOption.NOFOLLOW_LINKS)) {
                Path copied = Files.copy(path, target, (CopyOption[]) Arrays.copyOf(linkOptions, linkOptions.length));
                Intrinsics.checkNotNullExpressionValue(copied, "copy(...)");
            }
            return CopyActionResult.CONTINUE;
        } catch (IOException e) {
            // sneakyThrow never returns; the throw keyword here only satisfies the compiler's flow
            // analysis.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it, since the interface method does not.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
