package app.core;

import kotlin.jvm.internal.Intrinsics;

/**
 * Every method forwards to ContextHolder and always returns true, whatever the call did.
 */
public final class LogDelegate implements AppLogger.LogSink {

    @Override
    public boolean info(String tag, String format, Throwable throwable, Object... obj) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(format, "format");
        // obj must be non-null but may be empty; an empty array is forwarded as an empty argument
        // list.
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        ContextHolder instance = ContextHolder.getInstance();

        // The argument array is passed on as the argument list itself
        instance.info(tag, format, throwable, obj);
        return true;

    }

    @Override
    public boolean warn(String tag, String format, Throwable throwable, Object... obj) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(format, "format");
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        ContextHolder instance = ContextHolder.getInstance();

        // As in info, the receiver gets obj as the argument list, e.g. {a, b}
        // arrives as {a, b}.
        instance.warn(tag, format, throwable, obj);
        return true;

    }

    @Override
    public boolean debug(String tag, String format, Throwable throwable, Object... obj) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(format, "format");
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        ContextHolder instance = ContextHolder.getInstance();

        instance.debug(tag, format, throwable, obj);
        return true;

    }

    @Override
    public boolean error(String tag, String format, Throwable throwable, Object... obj) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(format, "format");
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        ContextHolder instance = ContextHolder.getInstance();

        instance.error(tag, format, throwable, obj);
        return true;

    }

    @Override
    public boolean verbose(String tag, String format, Throwable throwable, Object... obj) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(format, "format");
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        ContextHolder instance = ContextHolder.getInstance();

        instance.verbose(tag, format, throwable, obj);
        return true;

    }
}
