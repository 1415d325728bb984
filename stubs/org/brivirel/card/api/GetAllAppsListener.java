// Stand-in for the quick-app card SDK's installed-cards listener (org.brivirel.card.api.GetAllAppsListener).
// The project only passes this type on.
package org.brivirel.card.api;

public interface GetAllAppsListener {
}
