/*
 * Single callback contract that takes no arguments and returns no result.
 */
package app.core;

public interface Runnable2 {
    void execute();
}
