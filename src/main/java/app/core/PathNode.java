/*
 * Holds one node in a chain of paths: a non-null Path, an arbitrary value and a link to a parent
 * node, so following parent links until null visits each ancestor. The iterator is the only
 * mutable field; it stays null until setIterator is called.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import java.nio.file.Path;
import java.util.Iterator;

public final class PathNode {
    public Iterator iterator;
    public final Object value;
    public final PathNode parent;
    public final Path path;

    public PathNode(Path path, Object value, PathNode parent) {
        Intrinsics.checkNotNullParameter(path, "path");
        this.path = path;
        this.value = value;
        this.parent = parent;
    }

    public final Iterator getIterator() {
        return this.iterator;
    }

    public final Object getValue() {
        return this.value;
    }

    public final PathNode getParent() {
        return this.parent;
    }

    public final Path getPath() {
        return this.path;
    }

    public final void setIterator(Iterator iterator) {
        this.iterator = iterator;
    }
}
