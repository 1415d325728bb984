// Stand-in for the quick-app card runtime's engine start listener (com.nearme.instant.xcard.ICardEngineListener).
// The runtime is loaded from the quick-app engine app; the project only passes this type on.
package com.nearme.instant.xcard;

public interface ICardEngineListener {
}
