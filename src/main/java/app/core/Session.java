/*
 * Lifecycle contract with start and stop calls that take no arguments.
 */
package app.core;

public interface Session {

    void start();

    void stop();
}
