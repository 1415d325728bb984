package app.core;

import java.util.List;

/**
 * Picks from a list of resolved addresses the ones that a connection may use.
 */
public interface AddressFilter {
    List filterInet4Addresses(List inetAddresses);
}
