// Stand-in for the quick-app card SDK's message callback of a card (org.brivirel.card.api.CardCallback).
// The project only passes this type on.
package org.brivirel.card.api;

public interface CardCallback {
}
