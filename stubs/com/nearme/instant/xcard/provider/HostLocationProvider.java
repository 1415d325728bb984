// Stand-in for the quick-app card runtime's host location provider (com.nearme.instant.xcard.provider.HostLocationProvider).
// The runtime is loaded from the quick-app engine app; the project only passes this type on.
package com.nearme.instant.xcard.provider;

public interface HostLocationProvider {
}
