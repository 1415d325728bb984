// Stand-in for the PantaConnect SDK's InternalAgentClient protobuf message: the app-side agent that talks to the service (wire format written with protobuf-java).
package com.oplus.pantaconnect.agents;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Holds an agent's id, package, pid, channel name, app name, role and connection id, which are
 * filled only through Builder and written with protobuf-java's CodedOutputStream as fields 1 to 7.
 * A field equal to its default (an empty string, zero, or role number 0) is left out of the
 * output. parseFrom reads tags until it reaches tag 0, keeps the last value of a repeated field
 * number, skips unknown field numbers and turns an unknown role number into Role.UNRECOGNIZED.
 * Builder.build copies the fields into a new object, so later setter calls leave earlier results
 * unchanged.
 */
public final class InternalAgentClient {
    private String agentId = "";
    private String pkg = "";
    private int pid = 0;
    private String channelName = "";
    private String appName = "";
    private Role role = Role.forNumber(0);
    private long connectionId = 0L;

    private InternalAgentClient() {
    }

    public String getAgentId() {
        return agentId;
    }

    public String getChannelName() {
        return channelName;
    }

    public Role getRole() {
        return role;
    }

    public long getConnectionId() {
        return connectionId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    private void writeTo(CodedOutputStream output) throws IOException {
        if (!this.agentId.isEmpty()) {
            output.writeString(1, this.agentId);
        }
        if (!this.pkg.isEmpty()) {
            output.writeString(2, this.pkg);
        }
        if (this.pid != 0) {
            output.writeInt32(3, this.pid);
        }
        if (!this.channelName.isEmpty()) {
            output.writeString(4, this.channelName);
        }
        if (!this.appName.isEmpty()) {
            output.writeString(5, this.appName);
        }
        if (this.role != null && this.role.getNumber() != 0) {
            output.writeEnum(6, this.role.getNumber());
        }
        if (this.connectionId != 0L) {
            output.writeInt64(7, this.connectionId);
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

    static final InternalAgentClient DEFAULT = new InternalAgentClient();

    public static InternalAgentClient parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return parseFrom(CodedInputStream.newInstance(data));
    }

    static InternalAgentClient parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return parseFrom(data.newCodedInput());
    }

    private static InternalAgentClient parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
        InternalAgentClient message = new InternalAgentClient();
        try {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return message;
                }
                switch (tag >>> 3) {
                    case 1:
                        message.agentId = input.readStringRequireUtf8();
                        break;
                    case 2:
                        message.pkg = input.readStringRequireUtf8();
                        break;
                    case 3:
                        message.pid = input.readInt32();
                        break;
                    case 4:
                        message.channelName = input.readStringRequireUtf8();
                        break;
                    case 5:
                        message.appName = input.readStringRequireUtf8();
                        break;
                    case 6:
                        message.role = Role.forNumber(input.readEnum());
                        if (message.role == null) {
                            message.role = Role.UNRECOGNIZED;
                        }
                        break;
                    case 7:
                        message.connectionId = input.readInt64();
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
        return "InternalAgentClient(" + "agentId=" + agentId + ", " + "pkg=" + pkg + ", " + "pid=" + pid + ", " + "channelName=" + channelName + ", " + "appName=" + appName + ", " + "role=" + role + ", " + "connectionId=" + connectionId + ")";
    }

    public static final class Builder {
        private final InternalAgentClient message = new InternalAgentClient();

        private Builder() {
        }

        public Builder setAgentId(String value) {
            message.agentId = value;
            return this;
        }

        public Builder setPkg(String value) {
            message.pkg = value;
            return this;
        }

        public Builder setPid(int value) {
            message.pid = value;
            return this;
        }

        public Builder setChannelName(String value) {
            message.channelName = value;
            return this;
        }

        public Builder setAppName(String value) {
            message.appName = value;
            return this;
        }

        public Builder setRole(Role value) {
            message.role = value;
            return this;
        }

        public Builder setConnectionId(long value) {
            message.connectionId = value;
            return this;
        }

        public InternalAgentClient build() {
            InternalAgentClient result = new InternalAgentClient();
            result.agentId = message.agentId;
            result.pkg = message.pkg;
            result.pid = message.pid;
            result.channelName = message.channelName;
            result.appName = message.appName;
            result.role = message.role;
            result.connectionId = message.connectionId;
            return result;
        }
    }
}
