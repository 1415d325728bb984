package app.core;

import kotlin.jvm.internal.Intrinsics;

import app.core.GD;
import app.core.HD;

/**
 * Every callback is a no-op that only checks that owner is non-null, so implementers override just
 * the events they need.
 */
public interface DefaultLifecycleCallbacks extends GD {
   default void onCreate(HD owner) {
      Intrinsics.checkNotNullParameter(owner, "owner");
   }

   default void onStart(HD owner) {
      Intrinsics.checkNotNullParameter(owner, "owner");
   }

   default void onResume(HD owner) {
      Intrinsics.checkNotNullParameter(owner, "owner");
   }

   default void onPause(HD owner) {
      Intrinsics.checkNotNullParameter(owner, "owner");
   }

   default void onStop(HD owner) {
      Intrinsics.checkNotNullParameter(owner, "owner");
   }

   default void onDestroy(HD owner) {
      Intrinsics.checkNotNullParameter(owner, "owner");
   }
}
