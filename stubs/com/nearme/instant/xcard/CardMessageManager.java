// Stand-in for the quick-app card runtime's message manager (com.nearme.instant.xcard.CardMessageManager).
// The runtime is loaded from the quick-app engine app; the project only passes this type on.
package com.nearme.instant.xcard;

public class CardMessageManager {
}
