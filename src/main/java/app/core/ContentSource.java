/*
 * Adds no members to BaseSource and serves only as a distinct type.
 */
package app.core;

public interface ContentSource extends BaseSource {
}
