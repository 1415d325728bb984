package app.core;

import kotlin.jvm.functions.Function2;

/**
 * Callback given a completed request's key, a string, a CloseListener and a handler.
 */
public interface DnsResultCallback {
    void onRequestComplete(String key, String str, CloseListener closeListener, Function2 handler);
}
