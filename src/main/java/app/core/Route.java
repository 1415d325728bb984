/*
 * Describes one concrete way to reach a server: the target address, the proxy to go through and
 * the resolved socket address. These three are fixed at construction and must be non-null. A
 * mutable failure counter rides along. Equality and hashing use only the three fixed parts, so
 * routes match as map keys whatever their failure counts.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.Address;

import java.net.InetSocketAddress;
import java.net.Proxy;

public final class Route {

    public final Address address;
    public final Proxy proxy;
    public final InetSocketAddress socketAddress;
    /**
     * Not part of equals or hashCode, so recording failures never changes how a route is looked
     * up.
     */
    public int failureCount;

    public Route(Address address, Proxy proxy, InetSocketAddress socketAddress) {
        Intrinsics.checkNotNullParameter(address, "address");
        Intrinsics.checkNotNullParameter(proxy, "proxy");
        Intrinsics.checkNotNullParameter(socketAddress, "socketAddress");
        this.address = address;
        this.proxy = proxy;
        this.socketAddress = socketAddress;
    }

    public final Address getAddress() {
        return this.address;
    }

    public final int getFailureCount() {
        return this.failureCount;
    }

    public final Proxy getProxy() {
        return this.proxy;
    }

    public final boolean requiresTunnel() {
        // TLS traffic through an HTTP proxy needs a CONNECT tunnel; a direct connection or a SOCKS
        // proxy does not.
        return this.address.sslSocketFactory() != null && this.proxy.type() == Proxy.Type.HTTP;
    }

    public final void setFailureCount(int failureCount) {
        this.failureCount = failureCount;
    }

    public boolean equals(Object obj) {
        if (obj instanceof Route) {
            Route route = (Route) obj;
            if (Intrinsics.areEqual(route.address, this.address) && Intrinsics.areEqual(route.proxy, this.proxy) && Intrinsics.areEqual(route.socketAddress, this.socketAddress)) {
                return true;
            }
        }
        return false;
    }

    public final InetSocketAddress getSocketAddress() {
        return this.socketAddress;
    }

    public int hashCode() {
        return ((((527 + this.address.hashCode()) * 31) + this.proxy.hashCode()) * 31) + this.socketAddress.hashCode();
    }

    public String toString() {
        // Only the socket address is printed, not the proxy or address.
        return "Route{" + this.socketAddress + "}";
    }
}
