// Stand-in for the PantaConnect SDK's AuthenticationParams protobuf message: an answer to an authentication request (wire format written with protobuf-java).
package com.oplus.pantaconnect.agents;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class AuthenticationParams {
    private InternalAgentClient client = null;
    private boolean isAgree = false;

    private AuthenticationParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    private void writeTo(CodedOutputStream output) throws IOException {
        if (this.client != null) {
            output.writeBytes(1, this.client.toByteString());
        }
        if (this.isAgree) {
            output.writeBool(2, true);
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
        return "AuthenticationParams(" + "client=" + client + ", " + "isAgree=" + isAgree + ")";
    }

    public static final class Builder {
        private final AuthenticationParams message = new AuthenticationParams();

        private Builder() {
        }

        /**
         * A null client is kept and left out of the bytes; a protobuf-java generated setter throws
         * NullPointerException instead.
         */
        public Builder setClient(InternalAgentClient value) {
            message.client = value;
            return this;
        }

        public Builder setIsAgree(boolean value) {
            message.isAgree = value;
            return this;
        }

        public AuthenticationParams build() {
            AuthenticationParams result = new AuthenticationParams();
            result.client = message.client;
            result.isAgree = message.isAgree;
            return result;
        }
    }
}
