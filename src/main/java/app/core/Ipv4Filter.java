/*
 * Returns a new list holding, in their original order, the non-loopback IPv4 entries of a list of
 * InetAddress objects; any other element type fails the cast.
 */
package app.core;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public final class Ipv4Filter implements AddressFilter {
    @Override
    public List filterInet4Addresses(List inetAddresses) {
        List<Object> collection = new ArrayList<>();
        for (Object element : inetAddresses) {
            InetAddress address = (InetAddress) element;
            if ((address instanceof Inet4Address) && !address.isLoopbackAddress()) {
                collection.add(element);
            }
        }
        return collection;
    }
}
