// Stand-in for the PantaConnect SDK's SealedResult protobuf message: the result of a service call (wire format written with protobuf-java).
package com.oplus.pantaconnect.sdk;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import java.io.IOException;

/**
 * Parses the protobuf wire format by hand; unlike a generated protobuf-java message, it only
 * reads.
 */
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

    static final SealedResult DEFAULT = new SealedResult();

    public static SealedResult parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return parseFrom(CodedInputStream.newInstance(data));
    }

    static SealedResult parseFrom(ByteString data) throws InvalidProtocolBufferException {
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
                // Fields match by number whatever their wire type, whereas generated protobuf-java
                // parsers match the whole tag.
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
                        // Unknown fields are dropped, whereas generated protobuf-java messages
                        // keep them.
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
}
