/*
 * Turns a SealedResult into a value: any result code other than SUCCESS becomes a
 * ServerRemoteException carrying the error code's number and the message, so the transform only
 * ever sees successful results.
 */
package com.oplus.pantaconnect.sdk.ext;

import kotlin.jvm.functions.Function1;

import com.oplus.pantaconnect.sdk.ResultCode;
import com.oplus.pantaconnect.sdk.SealedResult;
import com.oplus.pantaconnect.sdk.exception.ServerRemoteException;

public final class SealedResultExtKt {
    public static final <T> T getOrThrow(SealedResult sealedResult, Function1<? super SealedResult, ? extends T> transform) throws ServerRemoteException {
        if (sealedResult.getResultCode() != ResultCode.SUCCESS) {
            throw new ServerRemoteException(sealedResult.getErrorCode().getNumber(), sealedResult.getMessage());
        }
        return (T) transform.invoke(sealedResult);
    }
}
