/*
 * Wraps a fixed CoroutineContext as a CoroutineScope, and getCoroutineContext returns that context
 * unchanged.
 */
package app.core;

import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.CoroutineContext;

public final class ContextScope implements CoroutineScope {
   /**
    * Set once in the constructor with no null check, so a null context would be returned as is.
    */
   public final CoroutineContext coroutineContextParam;

   public ContextScope(CoroutineContext coroutineContextParam) {
      this.coroutineContextParam = coroutineContextParam;
   }

   @Override
   public CoroutineContext getCoroutineContext() {
      return this.coroutineContextParam;
   }

   @Override
   public String toString() {
      // Shows the wrapped context, which getCoroutineContext returns unchanged.
      return "CoroutineScope(coroutineContext=" + this.getCoroutineContext() + ')';
   }
}
