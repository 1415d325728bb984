/*
 * Wraps a throwable with a handled flag that is stored as an int and changed through
 * AtomicIntegerFieldUpdater. markHandled returns true only for the one caller that flips the flag
 * from 0 to 1. The file-level suppression allows toString to use the internal classSimpleName from
 * kotlinx.coroutines.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import kotlinx.coroutines.classSimpleName

open class HandledThrowable(
  @JvmField
  val cause: Throwable,
  handled: Boolean = false
) {
  private companion object {
    // Looks up the _handled field by name for atomic updates
    val handledUpdater = AtomicIntegerFieldUpdater.newUpdater(HandledThrowable::class.java, "_handled")
  }

  public val isHandled: Boolean
    get() = handledUpdater.get(this) != 0

  @Volatile
  private var _handled = if (handled) 1 else 0

  public fun markHandled(): Boolean = handledUpdater.compareAndSet(this, 0, 1)

  override fun toString(): String = "$classSimpleName[$cause]"
}
