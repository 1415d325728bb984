/*
 * Records uncaught exceptions and reports them later. Creating the single instance installs it as
 * the default handler, keeps the previous one and schedules an upload. On a crash it gathers info
 * from registered sources, then builds and saves records on a single-thread executor while the
 * crashing thread waits. After that it passes the throwable to the previous handler. Uploads drain
 * stored batches through the reporter on that same executor, so a save and an upload never run at
 * the same time.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class CrashHandler
implements Thread.UncaughtExceptionHandler {
    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built handler.
     */
    public static volatile CrashHandler instance;
    public Thread.UncaughtExceptionHandler defaultHandler;
    public final CrashReporter reporter = new ChainedHandler();
    public Set<CrashInfoSource> listeners = new HashSet<>();
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public Handler mainHandler;
    public int crashCount;

    public CrashHandler() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.crashCount = 0;
        // The previous default handler is read before it is replaced, so crashes still reach it
        // afterwards.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // Reports any records already stored, five seconds after creation.
        this.scheduleUpload(5000L);
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    public synchronized void addListener(CrashInfoSource listener) {
        this.listeners.add(listener);
    }

    // After the delay, reports every stored batch of crash records on the executor.
    public final void scheduleUpload(long delay) {
        Runnable runnable = new Runnable(){

            @Override
            public void run() {
                executor.execute(new Runnable(){

                    @Override
                    public void run() {
                        CrashStore.BatchIterator batches = CrashStore.getInstance().pendingBatches();
                        while (batches.hasNext()) {
                            for (CrashRecord record : (List<CrashRecord>) batches.next()) {
                                reporter.report(record);
                            }
                            // Each batch is removed only after all its records have been passed to
                            // the reporter.
                            batches.remove();
                        }
                    }
                });
            }
        };
        // The delay is timed on the main looper, but the draining itself runs on the executor.
        this.mainHandler.postDelayed(runnable, delay);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        final Set<CrashInfoSource> snapshot;
        synchronized (this) {
            // Copied under the same lock as addListener, so sources added during a crash do not
            // disturb the iteration.
            snapshot = new HashSet<>(this.listeners);
        }
        FutureTask<Boolean> task = new FutureTask<>(new Callable<Boolean>(){

            @Override
            public Boolean call() {
                List infos = new ArrayList();
                for (CrashInfoSource source : snapshot) {
                    infos.add(source.getInfo());
                }
                List records = new CrashRecordBuilder(infos).build(thread, throwable);
                CrashStore.getInstance().save(records);
                // After five crashes the counter is reset and stored records are sent at once.
                if (++CrashHandler.this.crashCount >= 5) {
                    // crashCount is only touched on the executor thread, which runs one task at a
                    // time.
                    CrashHandler.this.crashCount = 0;
                    CrashHandler.this.scheduleUpload(0L);
                }
                return Boolean.TRUE;
            }
        });
        this.executor.execute(task);
        Thread.UncaughtExceptionHandler handler;
        try {
            // Blocks the crashing thread until the record is saved or the task fails.
            task.get();
        }
        catch (Exception exception) {
            // A failed or interrupted save still hands the crash to the previous handler.
            if (this.defaultHandler != null) {
                handler = this.defaultHandler;
                handler.uncaughtException(thread, throwable);
                return;
            }
            return;
        }
        catch (Throwable throwable2) {
            if (this.defaultHandler != null) {
                this.defaultHandler.uncaughtException(thread, throwable);
            }
            throw throwable2;
        }
        handler = this.defaultHandler;
        if (handler == null) return;
        handler.uncaughtException(thread, throwable);
    }
}
