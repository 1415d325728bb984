/*
 * Registers a block on a select scope as an OnTimeout clause built from the given duration.
 */
package app.core;

import kotlinx.coroutines.DelayKt;
import kotlinx.coroutines.selects.OnTimeout;

public abstract class CoroutineTimeouts {
    public static final void runWithTimeout(SelectScope scope, long durationMillis, SelectBlock block) {
        scope.register(new OnTimeout(durationMillis).b(), block);
    }

    public static final void runAfterDelay(SelectScope scope, long durationMillis, SelectBlock block) {
        // Reuses runWithTimeout, passing the duration after it goes through DelayKt.d.
        runWithTimeout(scope, DelayKt.d(durationMillis), block);
    }
}
