// Stand-in for the PantaConnect SDK's AdvertisingParams protobuf message: an advertising request (wire format written with protobuf-java).
package com.oplus.pantaconnect.agents;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class AdvertisingParams {
    private StrategyType strategy = StrategyType.forNumber(0);
    private ExtensionArgs extension = null;
    private WakeupParams wakeup = null;
    private InternalAgentClient client = null;
    private DiscoverableDeviceLevel discoverableDeviceLevel = DiscoverableDeviceLevel.forNumber(0);

    private AdvertisingParams() {
    }

    public InternalAgentClient getClient() {
        return client == null ? InternalAgentClient.DEFAULT : client;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    private void writeTo(CodedOutputStream output) throws IOException {
        if (this.strategy != null && this.strategy.getNumber() != 0) {
            output.writeEnum(1, this.strategy.getNumber());
        }
        if (this.extension != null) {
            output.writeBytes(2, this.extension.toByteString());
        }
        if (this.wakeup != null) {
            output.writeBytes(3, this.wakeup.toByteString());
        }
        if (this.client != null) {
            output.writeBytes(4, this.client.toByteString());
        }
        if (this.discoverableDeviceLevel != null && this.discoverableDeviceLevel.getNumber() != 0) {
            output.writeEnum(5, this.discoverableDeviceLevel.getNumber());
        }
    }

    public byte[] toByteArray() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            CodedOutputStream output = CodedOutputStream.newInstance(bytes);
            writeTo(output);
            output.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("Serializing to a byte array threw an IOException", e);
        }
    }

    public ByteString toByteString() {
        return ByteString.copyFrom(toByteArray());
    }

    @Override
    public String toString() {
        return "AdvertisingParams(" + "strategy=" + strategy + ", " + "extension=" + extension + ", " + "wakeup=" + wakeup + ", " + "client=" + client + ", " + "discoverableDeviceLevel=" + discoverableDeviceLevel + ")";
    }

    public static final class Builder {
        private final AdvertisingParams message = new AdvertisingParams();

        private Builder() {
        }

        /**
         * Null and UNRECOGNIZED are both accepted here, unlike protobuf-java generated setters,
         * which throw at once; in this stub a null strategy is left out of the bytes, and
         * UNRECOGNIZED throws IllegalArgumentException only later, from getNumber in toByteArray.
         */
        public Builder setStrategy(StrategyType value) {
            message.strategy = value;
            return this;
        }

        public Builder setExtension(ExtensionArgs value) {
            message.extension = value;
            return this;
        }

        public ExtensionArgs getExtension() {
            return message.extension;
        }

        public Builder setWakeup(WakeupParams value) {
            message.wakeup = value;
            return this;
        }

        public WakeupParams getWakeup() {
            return message.wakeup;
        }

        /**
         * A null client is kept and left out of the bytes, where a protobuf-java generated setter
         * throws NullPointerException.
         */
        public Builder setClient(InternalAgentClient value) {
            message.client = value;
            return this;
        }

        public Builder setDiscoverableDeviceLevel(DiscoverableDeviceLevel value) {
            message.discoverableDeviceLevel = value;
            return this;
        }

        public AdvertisingParams build() {
            AdvertisingParams result = new AdvertisingParams();
            result.strategy = message.strategy;
            result.extension = message.extension;
            result.wakeup = message.wakeup;
            result.client = message.client;
            result.discoverableDeviceLevel = message.discoverableDeviceLevel;
            return result;
        }
    }
}
