/*
 * Abstract subclass of LibBase that declares no members of its own.
 */
package app.core;

public abstract class AbstractLibBase extends LibBase {
}
