/*
 * Runs animation callbacks once per display frame, with frames supplied by the Choreographer.
 * postCallback adds a callback and, when the list was empty, asks the FrameScheduler for a frame.
 * On each frame, ChoreographerScheduler calls FrameRunner.onFrame, which runs doAnimationFrame and
 * asks for another frame while callbacks remain. Delayed callbacks stay in the list but are
 * skipped until their start time in callbackTimes has passed. Removal nulls a slot and sets
 * needsCleanup, and the nulls are swept at the end of the frame.
 */
package app.core;

import android.os.SystemClock;
import android.view.Choreographer;

import java.util.ArrayList;

import androidx.collection.SimpleArrayMap;

public class AnimationScheduler {
   /**
    * Holds one scheduler per thread, which getInstance creates on first use, so callbacks posted
    * on different threads never share a list.
    */
   public static final ThreadLocal threadInstance = new ThreadLocal();
   public FrameScheduler scheduler;
   /**
    * Maps a callback to the uptime in milliseconds at which it may first run; only callbacks
    * posted with a positive delay get an entry.
    */
   public final SimpleArrayMap callbackTimes = new SimpleArrayMap();
   public final ArrayList callbacks = new ArrayList();
   public final FrameRunner frameRunner = new FrameRunner();
   public long lastFrameTime = 0L;
   public boolean needsCleanup = false;

   public static AnimationScheduler getInstance() {
      if (threadInstance.get() == null) {
         threadInstance.set(new AnimationScheduler());
      }

      return (AnimationScheduler)threadInstance.get();
   }

   // Removed callbacks are nulled out during a frame and dropped afterwards.
   public final void cleanUpNullCallbacks() {
      if (this.needsCleanup) {
         for(int index = this.callbacks.size() - 1; index >= 0; --index) {
            if (this.callbacks.get(index) == null) {
               this.callbacks.remove(index);
            }
         }

         this.needsCleanup = false;
      }

   }

   // A delayed callback runs only once its start time has passed.
   public final boolean shouldRunCallback(AnimationCallback callback, long currentTime) {
      Long startTime = (Long)this.callbackTimes.get(callback);
      if (startTime == null) {
         return true;
      }

      // Example: a callback posted at uptime 1000 with delay 16 gets 1016. A frame at 1016 still
      // skips it because the test is strict. A frame at 1017 runs it and drops the entry, so later
      // frames run it without waiting.
      if (startTime < currentTime) {
         this.callbackTimes.remove(callback);
         return true;
      }

      return false;
   }

   public void doAnimationFrame(long frameTime) {
      long currentTime = SystemClock.uptimeMillis();

      // The size is read on every pass, so a callback added during the frame is appended and still
      // runs in this same frame. The boolean returned by onAnimationFrame is not used.
      for(int index = 0; index < this.callbacks.size(); ++index) {
         AnimationCallback callback = (AnimationCallback)this.callbacks.get(index);
         if (callback != null && this.shouldRunCallback(callback, currentTime)) {
            callback.onAnimationFrame(frameTime);
         }
      }

      this.cleanUpNullCallbacks();
   }

   public FrameScheduler getScheduler() {
      if (this.scheduler == null) {
         this.scheduler = new ChoreographerScheduler(this.frameRunner);
      }

      return this.scheduler;
   }

   public void postCallback(AnimationCallback callback, long delay) {
      // Only a callback posted into an empty list requests a frame; later callbacks are picked up
      // by the frame loop that FrameRunner keeps going.
      if (this.callbacks.size() == 0) {
         this.getScheduler().scheduleFrame();
      }

      if (!this.callbacks.contains(callback)) {
         this.callbacks.add(callback);
      }

      if (delay > 0L) {
         this.callbackTimes.put(callback, SystemClock.uptimeMillis() + delay);
      }

   }

   public void removeCallback(AnimationCallback callback) {
      this.callbackTimes.remove(callback);
      int index = this.callbacks.indexOf(callback);
      if (index >= 0) {
         // Nulled rather than removed, so a removal during doAnimationFrame does not shift the loop's
         // indices.
         this.callbacks.set(index, null);
         this.needsCleanup = true;
      }

   }

   public static class ChoreographerScheduler extends FrameScheduler {
      /**
       * Choreographer.getInstance returns the calling thread's Choreographer, and getScheduler
       * creates this lazily, so frames arrive on the thread that first posts a callback.
       */
      public final Choreographer choreographer = Choreographer.getInstance();
      public final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
         public void doFrame(long frameTimeNanos) {
            // The frame time in nanoseconds is not passed on; onFrame reads uptimeMillis instead.
            ChoreographerScheduler.this.frameRunner.onFrame();
         }
      };

      public ChoreographerScheduler(FrameRunner runner) {
         super(runner);
      }

      public void scheduleFrame() {
         this.choreographer.postFrameCallback(this.frameCallback);
      }
   }

   public class FrameRunner {
      public void onFrame() {
         AnimationScheduler.this.lastFrameTime = SystemClock.uptimeMillis();
         AnimationScheduler.this.doAnimationFrame(AnimationScheduler.this.lastFrameTime);
         // doAnimationFrame has already swept any nulled slots, so the loop stops once every
         // callback has been removed.
         if (AnimationScheduler.this.callbacks.size() > 0) {
            AnimationScheduler.this.getScheduler().scheduleFrame();
         }

      }
   }

   public abstract static class FrameScheduler {
      public final FrameRunner frameRunner;

      public FrameScheduler(FrameRunner runner) {
         this.frameRunner = runner;
      }

      public abstract void scheduleFrame();
   }

   public interface AnimationCallback {
      boolean onAnimationFrame(long frameTime);
   }
}
