package app.core;

public final class EmptyState implements ActiveState {
    public final boolean active;

    public EmptyState(boolean active) {
        this.active = active;
    }

    @Override
    public StateList getState() {
        // This state holds no list, so this always returns null.
        return null;
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    @Override
    public String toString() {
        // Prints Empty{Active} or Empty{New}.
        return "Empty{" + (isActive() ? "Active" : "New") + '}';
    }
}
