/*
 * Contract for a call taking a method name, argument and Bundle, returning a Bundle.
 */
package app.core;

import android.os.Bundle;

public interface BundleTransport {
    Bundle call(String method, String arg, Bundle extras);
}
