/*
 * Declares an abstract base for Android service connections that adds no members of its own.
 */
package app.core;

import android.content.ServiceConnection;

public abstract class BoundServiceConnection implements ServiceConnection {
}
