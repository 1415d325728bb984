package app.core;

import kotlin.jvm.internal.Intrinsics;

import com.oplus.nearx.cloudconfig.datasource.task.LogicDispatcher;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Step-based task base class.
 * Features:
 * - Enforces single-execution per task instance
 * - Registers with the logic dispatcher while the step runs
 * - Thread-safe execution state
 */
public abstract class StepTask {
    public final ProcessStep stepTask;
    public AtomicBoolean executed;

    public StepTask(ProcessStep stepTask) {
        Intrinsics.checkNotNullParameter(stepTask, "stepTask");
        this.stepTask = stepTask;
        executed = new AtomicBoolean(false);
    }

    public final LogicDispatcher dispatcher() {
        return LogicDispatcher.i.b();
    }

    public Object execute() throws IOException {
        // Marked before registering, so a second call throws without touching the dispatcher.
        markExecuted();
        // The finally block deregisters even when process throws, keeping registrations paired.
        try {
            // Register task with dispatcher 向调度器注册任务
            dispatcher().b(this);
            // Execute the actual step processing 执行实际的处理任务
            return stepTask.process();
        } finally {
            // Ensure task is deregistered even if error occurs
            dispatcher().e(this);
        }
    }

    /**
     * Marks the task as being executed.
     * Throws [IllegalStateException] if already executed.
     */
    public final void markExecuted() {
        // compareAndSet lets exactly one caller win, even when two threads call execute at once; a
        // task instance can never run twice.
        if (!executed.compareAndSet(false, true)) {
            throw new IllegalStateException("Already Executed".toString());
        }
    }

    // --- Inner Classes --- //

    abstract public class InnerTask extends TaskNode {
    }
}
