/*
 * Empty abstract base class with no members, fields or declared supertypes.
 */
package app.core;

public abstract class AbstractMarker {
}
