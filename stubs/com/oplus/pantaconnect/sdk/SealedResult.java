// Stand-in for the PantaConnect SDK's SealedResult protobuf message: the result of a service call (wire format written with protobuf-java).
package com.oplus.pantaconnect.sdk;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import java.io.IOException;

public final class SealedResult {
    private ResultCode resultCode = ResultCode.forNumber(0);
    private ErrorCode errorCode = ErrorCode.forNumber(0);
    private String message = "";
    private ByteString data = ByteString.EMPTY;

    private SealedResult() {
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public ByteString getData() {
        return data;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    private void writeTo(CodedOutputStream output) throws IOException {
        if (this.resultCode != null && this.resultCode.getNumber() != 0) {
            output.writeEnum(1, this.resultCode.getNumber());
        }
        if (this.errorCode != null && this.errorCode.getNumber() != 0) {
            output.writeEnum(2, this.errorCode.getNumber());
        }
        if (!this.message.isEmpty()) {
            output.writeString(3, this.message);
        }
        if (!this.data.isEmpty()) {
            output.writeBytes(4, this.data);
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

    public static SealedResult parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return parseFrom(CodedInputStream.newInstance(data));
    }

    public static SealedResult parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return parseFrom(data.newCodedInput());
    }

    private static SealedResult parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
        SealedResult message = new SealedResult();
        try {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return message;
                }
                switch (tag >>> 3) {
                    case 1:
                        message.resultCode = ResultCode.forNumber(input.readEnum());
                        if (message.resultCode == null) {
                            message.resultCode = ResultCode.UNRECOGNIZED;
                        }
                        break;
                    case 2:
                        message.errorCode = ErrorCode.forNumber(input.readEnum());
                        if (message.errorCode == null) {
                            message.errorCode = ErrorCode.UNRECOGNIZED;
                        }
                        break;
                    case 3:
                        message.message = input.readStringRequireUtf8();
                        break;
                    case 4:
                        message.data = input.readBytes();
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
        return "SealedResult(" + "resultCode=" + resultCode + ", " + "errorCode=" + errorCode + ", " + "message=" + message + ", " + "data=" + data + ")";
    }

    public static final class Builder {
        private final SealedResult message = new SealedResult();

        private Builder() {
        }

        public Builder setResultCode(ResultCode value) {
            message.resultCode = value;
            return this;
        }

        public Builder setErrorCode(ErrorCode value) {
            message.errorCode = value;
            return this;
        }

        public Builder setMessage(String value) {
            message.message = value;
            return this;
        }

        public Builder setData(ByteString value) {
            message.data = value;
            return this;
        }

        public SealedResult build() {
            SealedResult result = new SealedResult();

            result.resultCode = message.resultCode;
            result.errorCode = message.errorCode;
            result.message = message.message;
            result.data = message.data;
            return result;
        }
    }
}
