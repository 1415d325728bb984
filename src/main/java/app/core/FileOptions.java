/*
 * Maps a follow-symbolic-links flag to shared java.nio option values: link options for
 * attribute-style calls and visit options for tree walks. Both getters return the same
 * preallocated static objects on every call, so callers must not modify the returned arrays.
 */
package app.core;

import kotlin.collections.SetsKt;

import java.nio.file.FileVisitOption;
import java.nio.file.LinkOption;
import java.util.Set;

public final class FileOptions {
    public static final FileOptions instance = new FileOptions();
    public static final java.nio.file.LinkOption[] nofollowLinkOptions = {java.nio.file.LinkOption.NOFOLLOW_LINKS};
    public static final java.nio.file.LinkOption[] noLinkOptions = new java.nio.file.LinkOption[0];
    public static final Set noVisitOptions = SetsKt.emptySet();
    public static final Set followVisitOptions = SetsKt.setOf(FileVisitOption.FOLLOW_LINKS);

    /**
     * Following links means passing no option at all; not following means passing NOFOLLOW_LINKS.
     */
    public final java.nio.file.LinkOption[] getLinkOptions(boolean followLinks) {
        return followLinks ? noLinkOptions : nofollowLinkOptions;
    }

    /**
     * This is the reverse of getLinkOptions: following adds FOLLOW_LINKS, and not following gives
     * the empty set.
     */
    public final Set getVisitOptions(boolean followLinks) {
        return followLinks ? followVisitOptions : noVisitOptions;
    }
}
