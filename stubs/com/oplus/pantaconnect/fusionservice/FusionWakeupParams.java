// Stand-in for the PantaConnect SDK's FusionWakeupParams message: how and when the service wakes the app on a find.
package com.oplus.pantaconnect.fusionservice;

/**
 * Pairs a ServiceConfig with a PullUpStrategyType; Builder defaults the strategy to
 * IMMEDIATE_RESPONSE and leaves the config null until it is set.
 */
public final class FusionWakeupParams {
    private final ServiceConfig serviceConfig;
    private final PullUpStrategyType pullUpStrategy;

    private FusionWakeupParams(Builder builder) {
        this.serviceConfig = builder.serviceConfig;
        this.pullUpStrategy = builder.pullUpStrategy;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "FusionWakeupParams(serviceConfig=" + serviceConfig + ", pullUpStrategy=" + pullUpStrategy + ")";
    }

    public static final class Builder {
        private ServiceConfig serviceConfig;
        private PullUpStrategyType pullUpStrategy = PullUpStrategyType.IMMEDIATE_RESPONSE;

        public Builder setServiceConfig(ServiceConfig serviceConfig) {
            this.serviceConfig = serviceConfig;
            return this;
        }

        public Builder setPullUpStrategy(PullUpStrategyType pullUpStrategy) {
            this.pullUpStrategy = pullUpStrategy;
            return this;
        }

        public FusionWakeupParams build() {
            return new FusionWakeupParams(this);
        }
    }
}
