/*
 * A no-argument callback used to signal completion.
 */
package app.core;

public interface Completion {
    void onComplete();
}
