// Stand-in for the quick-app card runtime's asynchronous host location provider (com.nearme.instant.xcard.provider.HostLocationAsyncProvider).
// The runtime is loaded from the quick-app engine app; the project only passes this type on.
package com.nearme.instant.xcard.provider;

public interface HostLocationAsyncProvider {
}
