package app.core;

/**
 * Empty abstract base with no members, used only as a type.
 */
public abstract class AbstractMarker {
}
