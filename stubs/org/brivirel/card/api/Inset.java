// Stand-in for the quick-app card SDK's inset card (org.brivirel.card.api.Inset).
// The project only passes this type on.
package org.brivirel.card.api;

public class Inset {
}
