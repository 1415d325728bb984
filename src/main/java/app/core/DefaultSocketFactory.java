package app.core;

import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * The socket provider that UdpSocketWrapper uses unless one is set: a datagram socket bound to any free local port.
 */
public final class DefaultSocketFactory implements SocketProvider {
    @Override
    public DatagramSocket openSocket() throws SocketException {
        return new DatagramSocket();
    }
}
