/*
 * Abstract base that implements Collector and adds no members.
 */
package app.core;

public abstract class AbstractHelper implements Collector{
}
