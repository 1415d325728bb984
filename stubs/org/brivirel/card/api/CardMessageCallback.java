// Stand-in for the quick-app card SDK's message callback (org.brivirel.card.api.CardMessageCallback).
// The project only passes this type on.
package org.brivirel.card.api;

public interface CardMessageCallback {
}
