// Stand-in for the quick-app card runtime's card request interceptor (com.nearme.instant.xcard.IInterceptor).
// The runtime is loaded from the quick-app engine app; the project only passes this type on.
package com.nearme.instant.xcard;

public interface IInterceptor {
}
