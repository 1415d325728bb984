package app.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Callback handed the retry action when a response arrives.
 */
public interface ResponseCallback {
    void onResponse(Function0<Unit> retryResult);
}
