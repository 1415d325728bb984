/*
 * Coroutine Incomplete state that carries no listener list, only a fixed active flag.
 */
package app.core;

import kotlinx.coroutines.Incomplete;
import kotlinx.coroutines.NodeList;

public final class EmptyState implements Incomplete {
    public final boolean active;

    public EmptyState(boolean active) {
        this.active = active;
    }

    @Override
    public NodeList getList() {
        return null;
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    @Override
    public String toString() {
        // Prints Empty{Active} when active and Empty{New} otherwise.
        return "Empty{" + (isActive() ? "Active" : "New") + '}';
    }
}
