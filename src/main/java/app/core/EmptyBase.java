/*
 * Declares no members, so a subclass inherits nothing beyond Object.
 */
package app.core;

public abstract class EmptyBase {
}
