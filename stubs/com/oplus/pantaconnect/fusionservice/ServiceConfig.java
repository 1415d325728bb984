// Stand-in for the PantaConnect SDK's ServiceConfig message: the intent and launch type used to wake the app.
package com.oplus.pantaconnect.fusionservice;

/**
 * Pairs IntentParams with a ServiceLaunchType; Builder defaults the launch type to START_SERVICE
 * and leaves the intent null until it is set.
 */
public final class ServiceConfig {
    private final IntentParams intentParams;
    private final ServiceLaunchType launchType;

    private ServiceConfig(Builder builder) {
        this.intentParams = builder.intentParams;
        this.launchType = builder.launchType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "ServiceConfig(intentParams=" + intentParams + ", launchType=" + launchType + ")";
    }

    public static final class Builder {
        private IntentParams intentParams;
        private ServiceLaunchType launchType = ServiceLaunchType.START_SERVICE;

        public Builder setIntentParams(IntentParams intentParams) {
            this.intentParams = intentParams;
            return this;
        }

        public Builder setLaunchType(ServiceLaunchType launchType) {
            this.launchType = launchType;
            return this;
        }

        public ServiceConfig build() {
            return new ServiceConfig(this);
        }
    }
}
