/*
 * Each frame links to its caller through getCallerFrame.
 */
package app.core;

public interface StackFrame {
    StackFrame getCallerFrame();
}
