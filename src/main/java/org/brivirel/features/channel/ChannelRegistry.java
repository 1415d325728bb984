/*
 * A process-wide registry, reached through getInstance, that maps names to services in a
 * concurrent map and carries a volatile enabled flag read by isEnabled.
 */
package org.brivirel.features.channel;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChannelRegistry {
    public volatile boolean enabled;
    public Map services;

    public ChannelRegistry() {
        services = new ConcurrentHashMap();
    }

    public static ChannelRegistry getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Kotlin's checkNotNull throws when no service is registered under name, and a
     * ConcurrentHashMap also rejects a null name.
     */
    public Entry lookup(String name) {
        Intrinsics.checkNotNull(services.get(name));
        return null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * INSTANCE is created when this holder class is first initialized, which happens on the first
     * getInstance call.
     */
    public abstract static class SingletonHolder {
        public static ChannelRegistry INSTANCE = new ChannelRegistry();
    }

    public interface Entry {
    }
}
