/*
 * Completion node that wakes a waiting continuation. It resumes it normally with
 * UnitValue.INSTANCE whatever cause it receives, so the waiting code never sees the cause as an
 * exception.
 */
package app.core;

import kotlin.Result;

/**
 * Job 完成回调节点。
 *
 * 回调时以 Unit 恢复等待的 continuation。
 */
public final class ResumeOnCancel extends JobHolderNode {
    public final Continuation<UnitValue> continuation;

    public ResumeOnCancel(Continuation<UnitValue> continuation) {
        this.continuation = continuation;
    }

    @Override
    public Object invoke(Object cause) {
        resumeWithCancel((Throwable) cause);
        return UnitValue.INSTANCE;
    }

    @Override
    public void resumeWithCancel(Throwable cause) {
        Continuation<UnitValue> cont = continuation;
        Result.Companion companion = Result.Companion;
        cont.resumeWith(Result.constructor_impl(UnitValue.INSTANCE));
    }
}
