/*
 * Feeds host names from the Hosts registry into one client's host cache. The constructor registers
 * the listener, so updates start arriving once it is built. Each updated host is added one at a
 * time.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class HostCacheListener implements HostListener {

    public final Client client;

    public HostCacheListener(Client client) {
        Intrinsics.checkNotNullParameter(client, "client");
        this.client = client;
        Hosts.INSTANCE.register(this);
    }

    @Override
    public void onHostsUpdated(List hosts) {
        Intrinsics.checkNotNullParameter(hosts, "hosts");
        for (String host : (List<String>) hosts) {
            this.client.getHostCache().add(host);
        }
    }

    @Override
    public void onHostIpsUpdated(String host, List ips) {
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(ips, "ips");
        // The resolved IPs are not stored; only the host name is recorded.
        this.client.getHostCache().add(host);
    }
}
