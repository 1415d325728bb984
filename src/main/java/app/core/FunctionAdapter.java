package app.core;

import kotlin.Function;

/**
 * Declares a single accessor returning a Function.
 */
public interface FunctionAdapter {

    Function getFunction();
}
