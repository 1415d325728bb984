/*
 * Gives LifecycleObserver implementers empty default callbacks for six lifecycle events, so they
 * override only the ones they use. Each default only rejects a null owner through Kotlin's
 * Intrinsics check.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public interface DefaultLifecycleCallbacks extends LifecycleObserver {
   default void onCreate(LifecycleOwner owner) {
      Intrinsics.checkNotNullParameter(owner, "owner");
   }

   default void onStart(LifecycleOwner owner) {
      Intrinsics.checkNotNullParameter(owner, "owner");
   }

   default void onResume(LifecycleOwner owner) {
      Intrinsics.checkNotNullParameter(owner, "owner");
   }

   default void onPause(LifecycleOwner owner) {
      Intrinsics.checkNotNullParameter(owner, "owner");
   }

   default void onStop(LifecycleOwner owner) {
      Intrinsics.checkNotNullParameter(owner, "owner");
   }

   /**
    * Overrides that do not call the default also skip this null check.
    */
   default void onDestroy(LifecycleOwner owner) {
      Intrinsics.checkNotNullParameter(owner, "owner");
   }
}
