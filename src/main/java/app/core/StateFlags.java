/*
 * Maps two flags to a level: 2 when both are set, 1 when only primary is set, otherwise 0, so
 * secondary alone counts as 0.
 */
package app.core;

public final class StateFlags {

    public boolean primary;
    public boolean secondary;

    public final int getLevel() {
        return primary && secondary ? 2 : (primary ? 1 : 0);
    }

    public final StateFlags enableAll() {
        primary = true;
        secondary = true;
        return this;
    }
}
