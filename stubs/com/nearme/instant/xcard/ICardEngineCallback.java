// Stand-in for the quick-app card runtime's engine start callback (com.nearme.instant.xcard.ICardEngineCallback).
// The runtime is loaded from the quick-app engine app; the project only passes this type on.
package com.nearme.instant.xcard;

public interface ICardEngineCallback {
}
