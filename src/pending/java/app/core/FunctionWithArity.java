package app.core;

public interface FunctionWithArity extends FunctionBase {
    /**
     * Reports the function's arity; nothing here fixes its range.
     */
    int getArity();
}
