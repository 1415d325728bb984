/*
 * Contract for taking level and mode updates, reporting the level, and resetting.
 */
package app.core;

public interface StateController {
    void updateLevel(boolean remote, int event, int flags);

    void applyMode(boolean remote, int event, int flags);

    int getLevel();

    void reset();
}
