/*
 * Abstract subclass of CommonBase that declares no members of its own.
 */
package app.core;

public abstract class AbstractCommonBase extends CommonBase {
}
