// Stand-in for the quick-app card SDK's statistics listener (org.brivirel.card.api.StatisticsListener).
// The project only passes this type on.
package org.brivirel.card.api;

public interface StatisticsListener {
}
