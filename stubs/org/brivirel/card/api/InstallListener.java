// Stand-in for the quick-app card SDK's install listener (org.brivirel.card.api.InstallListener).
// The project only passes this type on.
package org.brivirel.card.api;

public interface InstallListener {
}
