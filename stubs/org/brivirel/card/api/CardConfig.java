// Stand-in for the quick-app card SDK's card service settings (org.brivirel.card.api.CardConfig).
// The project only passes this type on.
package org.brivirel.card.api;

public class CardConfig {
}
