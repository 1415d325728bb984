/*
 * Empty abstract base class with no fields or methods, so subclasses inherit nothing from it.
 */
package app.core;

public abstract class BaseHolder {
}
