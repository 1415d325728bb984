// Stand-in for the quick-app card runtime's blur handler of a card (com.nearme.instant.xcard.BlurInterface).
// The runtime is loaded from the quick-app engine app; the project only passes this type on.
package com.nearme.instant.xcard;

public interface BlurInterface {
}
