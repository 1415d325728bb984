/*
 * Declares a named remote operation with a string-returning process and a suspend-style
 * syncProcess that takes a Kotlin Continuation. Both defaults delegate to the nested Defaults
 * class. process checks params and args for null and returns an empty string. syncProcess returns
 * a new empty Bundle directly, without suspending or touching the continuation.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;
import android.os.RemoteException;

import kotlin.coroutines.Continuation;

public interface RemoteProcessor {
    String getMethodName();

    default String process(String params, String args, Bundle bundle, int i) throws RemoteException {
        return Defaults.processDefault(this, params, args, bundle, i);
    }

    default Object syncProcess(String params, String args, Bundle bundle, int i, Continuation<? super Object> continuation) {
        return Defaults.syncProcessDefault(this, params, args, bundle, i, continuation);
    }

    abstract class Defaults {
        public static String processDefault(RemoteProcessor remoteProcessor, String params, String args, Bundle extras, int appId) {
            Intrinsics.checkNotNullParameter(params, "params");
            Intrinsics.checkNotNullParameter(args, "args");
            return "";
        }

        public static Object syncProcessDefault(RemoteProcessor remoteProcessor, String params, String key, Bundle extras, int appId, Continuation<? super Object> continuation) {
            return new Bundle();
        }
    }
}
