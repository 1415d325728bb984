/*
 * Abstract Collector base adding no members; subclasses must implement collect.
 */
package app.core;

public abstract class AbstractCollector implements Collector {
}
