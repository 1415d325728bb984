/*
 * Abstract base with no members of its own; subclasses must implement Collector.
 */
package app.core;

public abstract class BaseContract implements Collector {
}
