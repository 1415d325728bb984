/*
 * Immutable record of a continuation's result with its optional cancellation callbacks; it counts
 * as cancelled exactly when cancelCause is non-null.
 */
package app.core

import kotlinx.coroutines.c

internal data class CompletedContinuation(
    @JvmField val result: Any?,
    @JvmField val cancelHandler: CancelHandler? = null,
    @JvmField val onCancellation: ((cause: Throwable) -> Unit)? = null,
    @JvmField val idempotentResume: Any? = null,
    @JvmField val cancelCause: Throwable? = null
) {
    val isCancelled: Boolean get() = cancelCause != null

    /**
     * Runs cancelHandler first and onCancellation second, each only if present, handing each with
     * the cause to cont.l and cont.m respectively.
     */
    fun invokeHandlers(cont: c<*>, cause: Throwable) {
        cancelHandler?.let { cont.l(it, cause) }
        onCancellation?.let { cont.m(it, cause) }
    }
}
