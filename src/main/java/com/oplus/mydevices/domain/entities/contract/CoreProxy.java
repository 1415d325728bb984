/*
 * Collects CoreContract objects through a chained Builder. addContract appends them in call order,
 * and build wraps them in a CoreProxy whose getContracts returns that list.
 */
package com.oplus.mydevices.domain.entities.contract;


import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class CoreProxy {
    private final List<CoreContract> contracts;

    public CoreProxy(Builder builder) {
        Intrinsics.checkNotNullParameter(builder, "builder");
        // Keeps the builder's own list rather than a copy. Contracts added to the builder after
        // build() therefore also appear in this proxy and in every other proxy built from the same
        // builder.
        contracts = builder.getContracts$domain_domesticRelease();
    }

    public final List<CoreContract> getContracts() {
        return contracts;
    }

    public static final class Builder {
        private final List<CoreContract> contracts = new ArrayList<>();

        public final List<CoreContract> getContracts$domain_domesticRelease() {
            return contracts;
        }

        public final Builder addContract(CoreContract contract) {
            Intrinsics.checkNotNullParameter(contract, "contract");
            contracts.add(contract);
            return this;
        }

        public final CoreProxy build() {
            return new CoreProxy(this);
        }

    }
}
