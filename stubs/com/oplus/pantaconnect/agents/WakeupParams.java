// Stand-in for the PantaConnect SDK's WakeupParams protobuf message: the intent that wakes the peer app (wire format written with protobuf-java).
package com.oplus.pantaconnect.agents;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Holds a package name and an action, set through Builder and written by toByteArray as protobuf
 * string fields 1 and 2, each omitted when empty.
 */
public final class WakeupParams {
    private String packageName = "";
    private String action = "";

    private WakeupParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    private void writeTo(CodedOutputStream output) throws IOException {
        if (!this.packageName.isEmpty()) {
            output.writeString(1, this.packageName);
        }
        if (!this.action.isEmpty()) {
            output.writeString(2, this.action);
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
        return "WakeupParams(" + "packageName=" + packageName + ", " + "action=" + action + ")";
    }

    public static final class Builder {
        private final WakeupParams message = new WakeupParams();

        private Builder() {
        }

        public Builder setPackageName(String value) {
            message.packageName = value;
            return this;
        }

        public Builder setAction(String value) {
            message.action = value;
            return this;
        }

        public WakeupParams build() {
            WakeupParams result = new WakeupParams();
            result.packageName = message.packageName;
            result.action = message.action;
            return result;
        }
    }
}
