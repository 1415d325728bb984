// Stand-in for the quick-app card SDK's lifecycle callback of a card (org.brivirel.card.api.CardLifecycleCallback).
// The project only passes this type on.
package org.brivirel.card.api;

public interface CardLifecycleCallback {
}
