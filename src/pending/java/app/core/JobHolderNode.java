/*
 * Handler node tied to a JobSupport that is set after construction. dispose asks that job to
 * remove this node, and toString prints the identities of both the node and the job. getList
 * returns null and isActive returns true, so the node itself holds no list or inactive state.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.JobSupport;

public abstract class JobHolderNode extends HandlerBase implements Disposable, ActiveState {
    public JobSupport job;

    @Override
    public HandlerList getList() {
        return null;
    }

    @Override
    public void dispose() {
        // setJob must have run first; otherwise getJob throws instead of disposing.
        getJob().L0(this);
    }

    @Override
    public boolean isActive() {
        return true;
    }

    public final JobSupport getJob() {
        JobSupport job = this.job;
        if (job != null) {
            return job;
        }
        // This call throws, so the return null below is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("job");
        return null;
    }

    public final void setJob(JobSupport jobSupport) {
        this.job = jobSupport;
    }

    @Override
    public String toString() {
        return DebugHelper.getClassName(this) + '@' + DebugHelper.getIdentity(this) + "[job@" + DebugHelper.getIdentity(getJob()) + ']';
    }
}
