// Stand-in for the PantaConnect SDK's ExtensionArgs protobuf message: an extension type and its arguments (wire format written with protobuf-java).
package com.oplus.pantaconnect.agents;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class ExtensionArgs {
    private String type = "";
    private ByteString args = ByteString.EMPTY;

    private ExtensionArgs() {
    }

    public String getType() {
        return type;
    }

    public ByteString getArgs() {
        return args;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    private void writeTo(CodedOutputStream output) throws IOException {
        if (!this.type.isEmpty()) {
            output.writeString(1, this.type);
        }
        if (!this.args.isEmpty()) {
            output.writeBytes(2, this.args);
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

    static final ExtensionArgs DEFAULT = new ExtensionArgs();

    public static ExtensionArgs parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return parseFrom(CodedInputStream.newInstance(data));
    }

    static ExtensionArgs parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return parseFrom(data.newCodedInput());
    }

    private static ExtensionArgs parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
        ExtensionArgs message = new ExtensionArgs();
        try {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return message;
                }
                switch (tag >>> 3) {
                    case 1:
                        message.type = input.readStringRequireUtf8();
                        break;
                    case 2:
                        message.args = input.readBytes();
                        break;
                    default:
                        // Fields with unknown numbers are skipped and lost, whereas protobuf-java
                        // generated messages keep them as unknown fields.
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
        return "ExtensionArgs(" + "type=" + type + ", " + "args=" + args + ")";
    }

    public static final class Builder {
        private final ExtensionArgs message = new ExtensionArgs();

        private Builder() {
        }

        /**
         * A null type is stored as given, so the NullPointerException comes only later from
         * isEmpty in toByteArray; a protobuf-java generated setter throws it here, as it does for
         * setArgs.
         */
        public Builder setType(String value) {
            message.type = value;
            return this;
        }

        public Builder setArgs(ByteString value) {
            message.args = value;
            return this;
        }

        public ExtensionArgs build() {
            ExtensionArgs result = new ExtensionArgs();
            result.type = message.type;
            result.args = message.args;
            return result;
        }
    }
}
