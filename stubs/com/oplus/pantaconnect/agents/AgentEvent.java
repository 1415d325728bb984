// Stand-in for the PantaConnect SDK's AgentEvent protobuf message: an event the service sends to an agent (wire format written with protobuf-java).
package com.oplus.pantaconnect.agents;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import java.io.IOException;

public final class AgentEvent {
    public static enum EventType implements Internal.EnumLite {
        AGENT_FOUND(0),
        AGENT_LOST(1),
        AGENT_CONNECTED(2),
        AGENT_DISCONNECTED(3),
        EXTENSION_EVENT(4),
        PAYLOAD_RECEIVE(5),
        PAYLOAD_REQUEST(6),
        PAYLOAD_UPDATE(7),
        UNRECOGNIZED(-1);

        private final int value;

        EventType(int value) {
            this.value = value;
        }

        @Override
        public int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
            }
            return value;
        }

        public static EventType forNumber(int value) {
            for (EventType entry : values()) {
                if (entry != UNRECOGNIZED && entry.value == value) {
                    return entry;
                }
            }
            return null;
        }
    }

    private EventType type = EventType.forNumber(0);
    private InternalAgentClient client = null;
    private InternalPayloadBuffer payload = null;
    private ExtensionArgs extension = null;
    private int errorCode = 0;
    private String displayName = "";

    private AgentEvent() {
    }

    public EventType getType() {
        return type;
    }

    public InternalAgentClient getClient() {
        return client == null ? InternalAgentClient.newBuilder().build() : client;
    }

    public InternalPayloadBuffer getPayload() {
        return payload == null ? InternalPayloadBuffer.newBuilder().build() : payload;
    }

    public ExtensionArgs getExtension() {
        return extension == null ? ExtensionArgs.newBuilder().build() : extension;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    private void writeTo(CodedOutputStream output) throws IOException {
        if (this.type != null && this.type.getNumber() != 0) {
            output.writeEnum(1, this.type.getNumber());
        }
        if (this.client != null) {
            output.writeBytes(2, this.client.toByteString());
        }
        if (this.payload != null) {
            output.writeBytes(3, this.payload.toByteString());
        }
        if (this.extension != null) {
            output.writeBytes(4, this.extension.toByteString());
        }
        if (this.errorCode != 0) {
            output.writeInt32(5, this.errorCode);
        }
        if (!this.displayName.isEmpty()) {
            output.writeString(6, this.displayName);
        }
    }

    public byte[] toByteArray() {
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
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

    public static AgentEvent parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return parseFrom(CodedInputStream.newInstance(data));
    }

    public static AgentEvent parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return parseFrom(data.newCodedInput());
    }

    private static AgentEvent parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
        AgentEvent message = new AgentEvent();
        try {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return message;
                }
                switch (tag >>> 3) {
                    case 1:
                        message.type = EventType.forNumber(input.readEnum());
                        if (message.type == null) {
                            message.type = EventType.UNRECOGNIZED;
                        }
                        break;
                    case 2:
                        message.client = InternalAgentClient.parseFrom(input.readBytes());
                        break;
                    case 3:
                        message.payload = InternalPayloadBuffer.parseFrom(input.readBytes());
                        break;
                    case 4:
                        message.extension = ExtensionArgs.parseFrom(input.readBytes());
                        break;
                    case 5:
                        message.errorCode = input.readInt32();
                        break;
                    case 6:
                        message.displayName = input.readStringRequireUtf8();
                        break;
                    default:
                        input.skipField(tag);
                        break;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            throw e;
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e);
        }
    }

    @Override
    public String toString() {
        return "AgentEvent(" + "type=" + type + ", " + "client=" + client + ", " + "payload=" + payload + ", " + "extension=" + extension + ", " + "errorCode=" + errorCode + ", " + "displayName=" + displayName + ")";
    }

    public static final class Builder {
        private final AgentEvent message = new AgentEvent();

        private Builder() {
        }

        public Builder setType(EventType value) {
            message.type = value;
            return this;
        }

        public Builder setClient(InternalAgentClient value) {
            message.client = value;
            return this;
        }

        public Builder setPayload(InternalPayloadBuffer value) {
            message.payload = value;
            return this;
        }

        public Builder setExtension(ExtensionArgs value) {
            message.extension = value;
            return this;
        }

        public Builder setErrorCode(int value) {
            message.errorCode = value;
            return this;
        }

        public Builder setDisplayName(String value) {
            message.displayName = value;
            return this;
        }

        public AgentEvent build() {
            AgentEvent result = new AgentEvent();

            result.type = message.type;
            result.client = message.client;
            result.payload = message.payload;
            result.extension = message.extension;
            result.errorCode = message.errorCode;
            result.displayName = message.displayName;
            return result;
        }
    }
}
