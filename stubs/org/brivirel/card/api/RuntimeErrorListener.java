// Stand-in for the quick-app card SDK's runtime error listener (org.brivirel.card.api.RuntimeErrorListener).
// The project only passes this type on.
package org.brivirel.card.api;

public interface RuntimeErrorListener {
}
