/*
 * Task executor that runs disk work on a fixed pool of four named threads and posts work to the
 * main thread through an asynchronous Handler. The handler is built lazily on the first
 * postToMainThread call, guarded by lock, and reused afterwards.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import androidx.arch.core.executor.TaskExecutor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class IoDispatcher extends TaskExecutor {
    /**
     * volatile so the unlocked null check in postToMainThread sees a fully built handler.
     */
    public volatile Handler mainHandler;
    public final Object lock = new Object();

    // 固定4个线程的磁盘IO线程池
    public final ExecutorService ioExecutor = Executors.newFixedThreadPool(4, new ThreadFactory() {
        // Counter belongs to this pool's factory, so threads are named arch_disk_io_0,
        // arch_disk_io_1 and so on.
        public final AtomicInteger threadCounter = new AtomicInteger(0);
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("arch_disk_io_" + threadCounter.getAndIncrement());
            return thread;
        }
    });
    public static Handler createHandler(Looper looper) {
        return HandlerFactory.createAsync(looper);
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        ioExecutor.execute(runnable);
    }

    @Override
    public boolean isMainThread() {
        // True only when called on the thread that owns the main looper.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        // Double-checked locking: the second null check inside lock stops two racing threads from
        // each building a handler.
        if (mainHandler == null) {
            synchronized (lock) {
                if (mainHandler == null) {
                    mainHandler = createHandler(Looper.getMainLooper());
                }
            }
        }
        mainHandler.post(runnable);
    }

    public abstract static class HandlerFactory {
        public static Handler createAsync(Looper looper) {
            // Messages from an async handler are not held back by synchronization barriers in the
            // looper's queue.
            return Handler.createAsync(looper);
        }
    }
}
