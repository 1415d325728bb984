/*
 * Listener with start and stop callbacks that take no arguments.
 */
package app.core;

public interface SauUpdateListener {

    void onStart();

    void onStop();
}
