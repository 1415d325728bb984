package app.core;

import app.core.mg;
import kotlin.coroutines.CoroutineContext;

public final class ContextScope implements mg {
   public final CoroutineContext coroutineContextParam;

   public ContextScope(CoroutineContext coroutineContextParam) {
      this.coroutineContextParam = coroutineContextParam;
   }

   @Override
   public CoroutineContext b0() {
      return this.coroutineContextParam;
   }

   @Override
   public String toString() {
      // Shows the wrapped context, which b0 returns unchanged.
      return "CoroutineScope(coroutineContext=" + this.b0() + ')';
   }
}
