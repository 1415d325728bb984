/*
 * Resumes a wrapped continuation while saving and restoring thread-context state around the call.
 * The constructor adds DispatcherKey.INSTANCE to a context that lacks it. When the continuation's
 * context has no CoroutineDispatcher, the constructor also stores the context and a
 * ThreadContextKt.c result in a per-thread slot. resumeDelegate first replays and clears that
 * slot, then resumes the delegate between calls to ThreadContextKt.c and ThreadContextKt.a.
 */
package app.core;

import kotlin.Pair;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.internal.ThreadContextKt;

public final class ThreadStateCoroutine extends AbstractDispatchedTask {
   private volatile boolean threadLocalIsSet;
   // Holds the saved context and thread state until the delegate is resumed
   public final ThreadLocal threadLocal = new ThreadLocal<>();

   public ThreadStateCoroutine(CoroutineContext context, Mf continuation) {
      super(context.get(DispatcherKey.INSTANCE) == null ? context.plus(DispatcherKey.INSTANCE) : context, continuation);
      // Without a dispatcher the current thread state is saved so it can be restored on resume
      if (!(continuation.getContext().get(kotlin.coroutines.c.B) instanceof CoroutineDispatcher)) {
         Object state = ThreadContextKt.c(context, null);
         ThreadContextKt.a(context, state);
         this.saveThreadContext(context, state);
      }
   }

   @Override
   public void resumeDelegate(Object state) {
      if (this.threadLocalIsSet) {
         Pair saved = (Pair) this.threadLocal.get();
         if (saved != null) {
            ThreadContextKt.a((CoroutineContext) saved.component1(), saved.component2());
         }

         this.threadLocal.remove();
      }

      Object result = ResultUnwrapper.unwrap(state, this.delegate);
      Mf continuation = this.delegate;
      CoroutineContext context = continuation.getContext();
      Object oldValue = ThreadContextKt.c(context, null);
      ThreadStateCoroutine coroutine;
      // A coroutine is looked up only when oldValue differs from the ThreadContextKt.a field.
      // Otherwise coroutine stays null, and the finally block always calls ThreadContextKt.a.
      if (oldValue != ThreadContextKt.a) {
         coroutine = CoroutineContextKt.g(continuation, context, oldValue);
      } else {
         coroutine = null;
      }

      try {
         this.delegate.resumeWith(result);
         UnitValue unit = UnitValue.INSTANCE;
      } finally {
         // The restore is skipped only when a coroutine was found and its isThreadLocalInUse
         // returns false; that call also clears its slot on this thread.
         if (coroutine == null || coroutine.isThreadLocalInUse()) {
            ThreadContextKt.a(context, oldValue);
         }
      }

   }

   public final boolean isThreadLocalInUse() {
      // Returns false only when a context was saved at some point and this thread's slot is now
      // empty. The slot is removed either way, so a repeated call on the same thread finds it
      // empty.
      boolean cleared = false;
      if (this.threadLocalIsSet) {
         if (this.threadLocal.get() == null) {
            cleared = true;
         }
      }

      this.threadLocal.remove();
      return !cleared;
   }

   public final void saveThreadContext(CoroutineContext context, Object state) {
      this.threadLocalIsSet = true;
      this.threadLocal.set(PairUtils.create(context, state));
   }
}
