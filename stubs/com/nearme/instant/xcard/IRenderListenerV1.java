// Stand-in for the quick-app card runtime's render listener, second version (com.nearme.instant.xcard.IRenderListenerV1).
// The runtime is loaded from the quick-app engine app; the project only passes this type on.
package com.nearme.instant.xcard;

public interface IRenderListenerV1 {
}
