// Stand-in for the PantaConnect SDK's ConnectParams protobuf message: a connection request (wire format written with protobuf-java).
package com.oplus.pantaconnect.agents;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class ConnectParams {
    private ConnectType connectType = ConnectType.forNumber(0);
    private OpenConnectionMode openConnectionMode = OpenConnectionMode.forNumber(0);
    private InternalAgentClient client = null;
    private PairAction pairAction = PairAction.forNumber(0);
    private ConnectScheduleStrategyType scheduleType = ConnectScheduleStrategyType.forNumber(0);
    private WakeupParams wakeup = null;
    private ByteString extras = ByteString.EMPTY;
    private ExtensionArgs extension = null;

    private ConnectParams() {
    }

    public InternalAgentClient getClient() {
        return client == null ? InternalAgentClient.DEFAULT : client;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    private void writeTo(CodedOutputStream output) throws IOException {
        if (this.connectType != null && this.connectType.getNumber() != 0) {
            output.writeEnum(1, this.connectType.getNumber());
        }
        if (this.openConnectionMode != null && this.openConnectionMode.getNumber() != 0) {
            output.writeEnum(2, this.openConnectionMode.getNumber());
        }
        if (this.client != null) {
            output.writeBytes(3, this.client.toByteString());
        }
        if (this.pairAction != null && this.pairAction.getNumber() != 0) {
            output.writeEnum(4, this.pairAction.getNumber());
        }
        if (this.scheduleType != null && this.scheduleType.getNumber() != 0) {
            output.writeEnum(5, this.scheduleType.getNumber());
        }
        if (this.wakeup != null) {
            output.writeBytes(6, this.wakeup.toByteString());
        }
        if (!this.extras.isEmpty()) {
            output.writeBytes(7, this.extras);
        }
        if (this.extension != null) {
            output.writeBytes(8, this.extension.toByteString());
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
        return "ConnectParams(" + "connectType=" + connectType + ", " + "openConnectionMode=" + openConnectionMode + ", " + "client=" + client + ", " + "pairAction=" + pairAction + ", " + "scheduleType=" + scheduleType + ", " + "wakeup=" + wakeup + ", " + "extras=" + extras + ", " + "extension=" + extension + ")";
    }

    public static final class Builder {
        private final ConnectParams message = new ConnectParams();

        private Builder() {
        }

        /**
         * This setter and the other enum setters accept null and UNRECOGNIZED, unlike
         * protobuf-java generated setters, which throw at once; here a null value is left out of
         * the bytes, and UNRECOGNIZED throws IllegalArgumentException only later, from getNumber
         * in toByteArray.
         */
        public Builder setConnectType(ConnectType value) {
            message.connectType = value;
            return this;
        }

        public Builder setOpenConnectionMode(OpenConnectionMode value) {
            message.openConnectionMode = value;
            return this;
        }

        /**
         * A null client is kept and left out of the bytes, where a protobuf-java generated setter
         * throws NullPointerException.
         */
        public Builder setClient(InternalAgentClient value) {
            message.client = value;
            return this;
        }

        public Builder setPairAction(PairAction value) {
            message.pairAction = value;
            return this;
        }

        public Builder setScheduleType(ConnectScheduleStrategyType value) {
            message.scheduleType = value;
            return this;
        }

        public Builder setWakeup(WakeupParams value) {
            message.wakeup = value;
            return this;
        }

        public WakeupParams getWakeup() {
            return message.wakeup;
        }

        /**
         * A null ByteString is stored as given, so the NullPointerException comes only later from
         * isEmpty in toByteArray; a protobuf-java generated setter throws it here.
         */
        public Builder setExtras(ByteString value) {
            message.extras = value;
            return this;
        }

        public Builder setExtension(ExtensionArgs value) {
            message.extension = value;
            return this;
        }

        public ConnectParams build() {
            ConnectParams result = new ConnectParams();
            result.connectType = message.connectType;
            result.openConnectionMode = message.openConnectionMode;
            result.client = message.client;
            result.pairAction = message.pairAction;
            result.scheduleType = message.scheduleType;
            result.wakeup = message.wakeup;
            result.extras = message.extras;
            result.extension = message.extension;
            return result;
        }
    }
}
