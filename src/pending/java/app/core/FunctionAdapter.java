package app.core;

/**
 * Declares a single accessor returning a FunctionBase.
 */
public interface FunctionAdapter {

    FunctionBase getFunction();
}
