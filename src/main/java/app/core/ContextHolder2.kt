/*
 * Abstract base whose protected context getter always throws NullPointerException.
 */
package app.core

import android.content.Context

abstract class ContextHolder2 {
    protected val context: Context
        get() {
            throw NullPointerException()
        }

    companion object
}
