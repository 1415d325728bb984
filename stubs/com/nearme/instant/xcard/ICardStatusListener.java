// Stand-in for the quick-app card runtime's card status listener (com.nearme.instant.xcard.ICardStatusListener).
// The runtime is loaded from the quick-app engine app; the project only passes this type on.
package com.nearme.instant.xcard;

public interface ICardStatusListener {
}
