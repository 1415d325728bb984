/*
 * Returns a new, empty ThreadLocal and ignores the Symbol argument.
 */
package app.core;

import kotlinx.coroutines.internal.Symbol;

public abstract class ThreadLocalFactory {
    public static final ThreadLocal newThreadLocal(Symbol threadAllocation) {
        return new ThreadLocal<>();
    }
}
