/*
 * Declares a source of DatagramSocket instances whose opening may throw SocketException.
 */
package app.core;

import java.net.DatagramSocket;
import java.net.SocketException;

public interface SocketProvider {
    DatagramSocket openSocket() throws SocketException;
}
