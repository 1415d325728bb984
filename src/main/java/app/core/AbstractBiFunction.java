/*
 * Declares an abstract raw BiFunction base with no members; subclasses supply apply.
 */
package app.core;

import java.util.function.BiFunction;

public abstract class AbstractBiFunction implements BiFunction {
}
