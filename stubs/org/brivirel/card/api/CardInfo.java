// Stand-in for the quick-app card SDK's card information (org.brivirel.card.api.CardInfo).
// The project only passes this type on.
package org.brivirel.card.api;

public class CardInfo {
}
