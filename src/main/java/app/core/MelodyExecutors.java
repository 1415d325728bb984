/*
 * Gives static access to shared executors: the common ForkJoin pool, a main-thread Handler and
 * Executor, named single-thread serial executors, and a two-thread scheduled pool. The main and
 * serial executors live in ExecutorHolder and the scheduled pool in ScheduledHolder. The JVM
 * initialises each holder once, the first time it is used.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import com.heytap.mydevices.core.helper.MelodyHandlerThreadExecutor;

import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class MelodyExecutors {
   public static Executor commonPool() {
      return ForkJoinPool.commonPool();
   }

   public static MelodyHandlerThreadExecutor createSerialExecutor(String name) {
      return newSingleThreadExecutor(name);
   }

   public static boolean isMainThread() {
      boolean mainThread;
      // A thread without a looper gets null from myLooper and so reports false.
      if (Looper.getMainLooper() == Looper.myLooper()) {
         mainThread = true;
      } else {
         mainThread = false;
      }

      return mainThread;
   }

   public static Handler mainHandler() {
      return ExecutorHolder.mainHandler;
   }

   public static Executor mainExecutor() {
      return ExecutorHolder.mainExecutor;
   }

   public static ScheduledExecutorService scheduledExecutor() {
      return ScheduledHolder.scheduledExecutor;
   }

   public static MelodyHandlerThreadExecutor newSingleThreadExecutor(final String name) {
      // For example, the name "serial" gives an executor built with "Melody-single_serial".
      return new MelodyHandlerThreadExecutor("Melody-single_" + name);
   }

   public static ThreadFactory newNamedThreadFactory(final String name) {
      return new ThreadFactory() {
         public final AtomicInteger counter = new AtomicInteger(0);

         // Lowers the worker thread to background priority before running the task.
         public static void runWithPriority(Runnable runnable) {
            try {
               // A failure to change the priority is swallowed, so the task still runs at its
               // inherited priority.
               android.os.Process.setThreadPriority(10);
            } catch (Throwable e) {
            }

            runnable.run();
         }

         public Thread newThread(final Runnable runnable) {
            // Each factory has its own counter, so the threads of the scheduled pool are named
            // Melody-scheduled#1, Melody-scheduled#2 and so on.
            return new Thread(() -> runWithPriority(runnable), "Melody-" + name + "#" + this.counter.incrementAndGet());
         }
      };
   }

   public static Handler serialHandler() {
      return ExecutorHolder.serialExecutor.getHandler();
   }

   public static Executor serialExecutor() {
      return ExecutorHolder.serialExecutor;
   }

   public static void runOnMainThread(Runnable runnable) {
      // On the main thread the runnable runs inline, ahead of anything already posted; on any
      // other thread it is queued on the main Handler.
      if (isMainThread()) {
         runnable.run();
      } else {
         mainHandler().post(runnable);
      }

   }

   public abstract static class ExecutorHolder {
      public static final Handler mainHandler;
      public static final Executor mainExecutor;
      public static final MelodyHandlerThreadExecutor serialExecutor;
      public static final MelodyHandlerThreadExecutor notifyExecutor;

      static {
         mainHandler = new Handler(Looper.getMainLooper());
         // The method reference makes execute post the runnable to the main looper's queue.
         mainExecutor = mainHandler::post;
         serialExecutor = MelodyExecutors.createSerialExecutor("serial");
         notifyExecutor = MelodyExecutors.createSerialExecutor("notify_data");
      }
   }

   public abstract static class ScheduledHolder {
      public static final ScheduledExecutorService scheduledExecutor = new ScheduledThreadPoolExecutor(2, MelodyExecutors.newNamedThreadFactory("scheduled")) {
         {
            // A cancelled task leaves the work queue at once instead of staying there until its
            // delay expires.
            this.setRemoveOnCancelPolicy(true);
         }
      };
   }
}
