package app.core;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Callback given a completed request's key, a string, a result callback and a handler.
 */
public interface DnsResultCallback {
    void onRequestComplete(String key, String str, Function1 closeListener, Function2 handler);
}
