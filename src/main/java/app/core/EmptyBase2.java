/*
 * Declares an abstract class with no members, so it can only be used through subclasses.
 */
package app.core;

public abstract class EmptyBase2 {}
