/*
 * A process-wide registry maps a method name to the RemoteProcessor that handles it, held in a
 * static ConcurrentHashMap so threads can register and look up processors concurrently. register
 * keys each processor by its own getMethodName(), so a second processor with the same name
 * replaces the first. get returns null for an unregistered name; remove and clear drop entries.
 */
package com.oplus.mydevices.domain.entities.ipc;

import kotlin.jvm.internal.Intrinsics;
import app.core.RemoteProcessor;

import java.util.concurrent.ConcurrentHashMap;

public final class InterProcessorPool {
    public static final String KEY_PROCESS_CALLBACK = "CALL_PROCESS_CALLBACK";

    public static final String KEY_PROCESS_NAME = "CALL_PROCESS_NAME";
    public static final String KEY_PROCESS_RESPONSE = "CALL_PROCESS_RESPONSE";

    public static final String RESULT_OK = "ok";

    public static final InterProcessorPool INSTANCE = new InterProcessorPool();

    private static final ConcurrentHashMap<String, RemoteProcessor> pools = new ConcurrentHashMap<>();

    private InterProcessorPool() {
    }

    public static void clear() {
        pools.clear();
    }

    public static RemoteProcessor get(String method) {
        Intrinsics.checkNotNullParameter(method, "method");
        return pools.get(method);
    }

    public static void register(RemoteProcessor processor) {
        Intrinsics.checkNotNullParameter(processor, "processor");
        // ConcurrentHashMap rejects null keys, so a processor whose getMethodName() returns null
        // throws here.
        pools.put(processor.getMethodName(), processor);
    }

    public static void remove(String method) {
        Intrinsics.checkNotNullParameter(method, "method");
        pools.remove(method);
    }
}
