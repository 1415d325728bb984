// Stand-in for the quick-app card SDK's debug controller (org.brivirel.card.api.debug.CardDebugController).
// The project only passes this type on.
package org.brivirel.card.api.debug;

public interface CardDebugController {
}
