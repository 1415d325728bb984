// Stand-in for the PantaConnect SDK's AgentEvent protobuf message: an event the service sends to an agent (wire format written with protobuf-java).
package com.oplus.pantaconnect.agents;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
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
        return client == null ? InternalAgentClient.DEFAULT : client;
    }

    public InternalPayloadBuffer getPayload() {
        return payload == null ? InternalPayloadBuffer.DEFAULT : payload;
    }

    public ExtensionArgs getExtension() {
        return extension == null ? ExtensionArgs.DEFAULT : extension;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    static final AgentEvent DEFAULT = new AgentEvent();

    public static AgentEvent parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return parseFrom(CodedInputStream.newInstance(data));
    }

    static AgentEvent parseFrom(ByteString data) throws InvalidProtocolBufferException {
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
                            // The unknown number itself is dropped here, while protobuf-java
                            // generated proto3 code keeps it, readable through a getTypeValue
                            // accessor.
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
                        // Fields with unknown numbers are skipped and lost, whereas protobuf-java
                        // generated messages keep them as unknown fields and write them back on
                        // serialization.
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
}
