// Stand-in for the PantaConnect SDK's InternalPayloadBuffer protobuf message: a payload and its transfer state (wire format written with protobuf-java).
package com.oplus.pantaconnect.agents;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Carries a payload's type, sending client, id, bytes, total and transferred lengths and
 * TransferStatus, written as protobuf fields 1 to 7. Default values are left out: type or status
 * number 0, zero numbers, empty bytes and a null client. The client travels as a nested message:
 * writeTo embeds InternalAgentClient.toByteString() as length-delimited bytes, and parseFrom hands
 * those bytes back to InternalAgentClient.parseFrom. Unknown type or status numbers become
 * UNRECOGNIZED, unknown field numbers are skipped and tag 0 ends parsing. TransferStatus.forNumber
 * returns null for numbers outside 0 to 3, and Builder.build copies each field into a fresh
 * object.
 */
public final class InternalPayloadBuffer {
    public static enum TransferStatus implements Internal.EnumLite {
        IN_PROGRESS(0),
        SUCCESS(1),
        FAILURE(2),
        CANCELED(3),
        UNRECOGNIZED(-1);

        private final int value;

        TransferStatus(int value) {
            this.value = value;
        }

        @Override
        public int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
            }
            return value;
        }

        public static TransferStatus forNumber(int value) {
            for (TransferStatus entry : values()) {
                if (entry != UNRECOGNIZED && entry.value == value) {
                    return entry;
                }
            }
            return null;
        }
    }

    private InternalPayloadType type = InternalPayloadType.forNumber(0);
    private InternalAgentClient client = null;
    private int id = 0;
    private ByteString data = ByteString.EMPTY;
    private long totalLength = 0L;
    private long transferredLength = 0L;
    private TransferStatus status = TransferStatus.forNumber(0);

    private InternalPayloadBuffer() {
    }

    public InternalPayloadType getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public ByteString getData() {
        return data;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public long getTransferredLength() {
        return transferredLength;
    }

    public TransferStatus getStatus() {
        return status;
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
        if (this.id != 0) {
            output.writeInt32(3, this.id);
        }
        if (!this.data.isEmpty()) {
            output.writeBytes(4, this.data);
        }
        if (this.totalLength != 0L) {
            output.writeInt64(5, this.totalLength);
        }
        if (this.transferredLength != 0L) {
            output.writeInt64(6, this.transferredLength);
        }
        if (this.status != null && this.status.getNumber() != 0) {
            output.writeEnum(7, this.status.getNumber());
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

    static final InternalPayloadBuffer DEFAULT = new InternalPayloadBuffer();

    public static InternalPayloadBuffer parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return parseFrom(CodedInputStream.newInstance(data));
    }

    static InternalPayloadBuffer parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return parseFrom(data.newCodedInput());
    }

    private static InternalPayloadBuffer parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
        InternalPayloadBuffer message = new InternalPayloadBuffer();
        try {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return message;
                }
                switch (tag >>> 3) {
                    case 1:
                        message.type = InternalPayloadType.forNumber(input.readEnum());
                        if (message.type == null) {
                            message.type = InternalPayloadType.UNRECOGNIZED;
                        }
                        break;
                    case 2:
                        message.client = InternalAgentClient.parseFrom(input.readBytes());
                        break;
                    case 3:
                        message.id = input.readInt32();
                        break;
                    case 4:
                        message.data = input.readBytes();
                        break;
                    case 5:
                        message.totalLength = input.readInt64();
                        break;
                    case 6:
                        message.transferredLength = input.readInt64();
                        break;
                    case 7:
                        message.status = TransferStatus.forNumber(input.readEnum());
                        if (message.status == null) {
                            message.status = TransferStatus.UNRECOGNIZED;
                        }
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
        return "InternalPayloadBuffer(" + "type=" + type + ", " + "client=" + client + ", " + "id=" + id + ", " + "data=" + data + ", " + "totalLength=" + totalLength + ", " + "transferredLength=" + transferredLength + ", " + "status=" + status + ")";
    }

    public static final class Builder {
        private final InternalPayloadBuffer message = new InternalPayloadBuffer();

        private Builder() {
        }

        public Builder setType(InternalPayloadType value) {
            message.type = value;
            return this;
        }

        public Builder setClient(InternalAgentClient value) {
            message.client = value;
            return this;
        }

        public Builder setId(int value) {
            message.id = value;
            return this;
        }

        public Builder setData(ByteString value) {
            message.data = value;
            return this;
        }

        public Builder setTotalLength(long value) {
            message.totalLength = value;
            return this;
        }

        public Builder setTransferredLength(long value) {
            message.transferredLength = value;
            return this;
        }

        public Builder setStatus(TransferStatus value) {
            message.status = value;
            return this;
        }

        public InternalPayloadBuffer build() {
            InternalPayloadBuffer result = new InternalPayloadBuffer();
            result.type = message.type;
            result.client = message.client;
            result.id = message.id;
            result.data = message.data;
            result.totalLength = message.totalLength;
            result.transferredLength = message.transferredLength;
            result.status = message.status;
            return result;
        }
    }
}
