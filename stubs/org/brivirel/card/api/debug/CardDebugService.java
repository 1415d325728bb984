// Stand-in for the quick-app card SDK's debug service (org.brivirel.card.api.debug.CardDebugService).
// The project only passes this type on.
package org.brivirel.card.api.debug;

public interface CardDebugService {
}
