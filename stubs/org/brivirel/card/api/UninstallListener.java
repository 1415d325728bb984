// Stand-in for the quick-app card SDK's uninstall listener (org.brivirel.card.api.UninstallListener).
// The project only passes this type on.
package org.brivirel.card.api;

public interface UninstallListener {
}
