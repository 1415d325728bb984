// Stand-in for the quick-app card SDK's package listener (org.brivirel.card.api.PackageListener).
// The project only passes this type on.
package org.brivirel.card.api;

public interface PackageListener {
}
