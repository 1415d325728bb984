/*
 * Base for a named unit of work that can belong to at most one TaskQueue. Subclasses do the work
 * in runOnce, which returns a Long, and attachQueue binds the task to its queue.
 */
package app.core

import okhttp3.internal.concurrent.TaskQueue

abstract class Task(
    /** 任务的名称 */
    val name: String,
    /** 标记任务是否可取消. */
    val cancelable: Boolean = true
) {
    /**
     * 当前任务所在的任务队列的引用.
     * 由[attachQueue]方法进行设置.
     */
    var queue: TaskQueue? = null

    /**
     * 任务下次执行的时间(纳秒), 初始为-1.
     */
    internal var nextExecuteNanos = -1L

    abstract fun runOnce(): Long

    fun attachQueue(queue: TaskQueue) {
        // Attaching to the same queue again does nothing, while attaching to a second queue fails
        // the check with IllegalStateException.
        if (this.queue === queue) {
            return
        }
        check(this.queue == null) { "task is in multiple queues" }
        this.queue = queue
    }

    override fun toString(): String {
        return name
    }
}
