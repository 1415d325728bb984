/*
 * Callbacks for changes in availability, for an established TapConnection, and for losing the
 * connection.
 */
package app.core;

import com.heytap.connect.TapConnection;

public interface TapConnectionListener {
    void onAvailabilityChanged(boolean isAvailable);

    void onConnectionEstablished(TapConnection tapConnection);

    void onConnectionLost();
}
